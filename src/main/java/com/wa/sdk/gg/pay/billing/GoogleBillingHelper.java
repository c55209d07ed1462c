/*
 * Drives the Play Store's billing service through a bound AIDL interface. startSetup binds it and
 * sets the setup flag from isBillingSupported. Every later call goes through connectedService,
 * which throws until that flag is set and a binder is held. Inventory queries and consumes block,
 * so their async forms run on a new thread and post the answer to the main looper. A purchase is a
 * two-step exchange: launchPurchaseFlow stores a request code and a listener, and
 * handleActivityResult answers only a result that matches them.
 */
package com.wa.sdk.gg.pay.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The SDK's client of the Play Store's in-app billing service, version 3: binds the service, asks
 * whether in-app items are supported, queries owned purchases and sku details, opens the buy screen
 * and reads its result, and consumes. Each purchase's signature is checked against the app's public
 * key (google_base64EncodedPublicKey) before it is handed on.
 */
public class GoogleBillingHelper {

    /**
     * These are the service's response codes that this class produces itself; any other code from
     * the service is passed through unchanged.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ERROR = 6;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * The number of skus sent per getSkuDetails call. For example, 45 skus take three calls
     * covering 0–19, 20–39 and 40–44.
     */
    private static final int SKU_PAGE = 20;

    private final Context context;
    private final String publicKey;
    /**
     * Answers from worker threads are posted through this handler, so listeners always run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean debugLogging = false;
    private String logTag = "GoogleBillingHelper";

    /**
     * Set and cleared on the main thread by the connection callbacks, and read by worker threads
     * through connectedService.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    private boolean setup = false;
    private boolean disposed = false;

    /**
     * Only one purchase is pending at a time; a new launch overwrites the code and listener of an
     * earlier one.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public GoogleBillingHelper(Context context, String publicKey) {
        // Keeps the application context, so binding outlives any one activity and the helper holds
        // no activity.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLogging = enable;
        logTag = tag;
    }

    private void logDebug(String msg) {
        if (debugLogging) {
            Log.d(logTag, "GoogleBillingHelper--" + msg);
        }
    }

    public void startSetup(final SetupFinishedListener listener) {
        logDebug("Binding the billing service.");
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // After dispose, a late connection is ignored and the listener is never answered.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A failed remote call counts as the generic error 6, so setup fails instead
                    // of throwing.
                    response = RESULT_ERROR;
                }
                // Setup holds only when in-app billing of version 3 is supported; a bound but
                // unsupported service leaves every other call throwing.
                setup = response == RESULT_OK;
                logDebug("Setup finished: " + response);
                listener.onSetupFinished(new BillingResult(response, setup ? "Setup successful."
                        : "Billing v" + API_VERSION + " of in-app items is not supported: " + response));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing both fields makes later calls fail in connectedService until a new
                // setup.
                service = null;
                setup = false;
                listener.onServiceDisconnected();
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when the Play Store service cannot be found. The connection is
        // dropped so that dispose does not unbind what never bound.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean isSetup() {
        return setup;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Safe to call more than once. It clears the pending purchase listener, so a later buy-screen
     * result is no longer handled.
     */
    public void dispose() {
        logDebug("Disposing.");
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        setup = false;
        disposed = true;
        purchaseListener = null;
    }

    private IInAppBillingService connectedService() throws BillingException {
        // The field is read once into a local, so a disconnect on the main thread cannot null it
        // between the check and the use.
        IInAppBillingService bound = service;
        if (!setup || bound == null) {
            throw new BillingException(RESULT_ERROR, "Billing service is not set up");
        }
        return bound;
    }

    /**
     * Blocks on the service, so it runs off the main thread. The owned in-app purchases whose
     * signature holds and, with querySkuDetails, the details of those skus and of moreSkus.
     */
    public BillingInventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws BillingException {
        IInAppBillingService billing = connectedService();
        BillingInventory inventory = new BillingInventory();
        try {
            String continuation = null;
            // The service returns owned purchases in pages; the loop follows each continuation
            // token until none is returned.
            do {
                Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuation);
                checkResponse(owned, "Query purchases failed");
                List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The data and signature lists are paired by index; a purchase that fails the
                // check is logged and left out of the inventory.
                for (int i = 0; i < data.size(); i++) {
                    if (verify(data.get(i), signatures.get(i))) {
                        inventory.addPurchase(new GooglePurchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                    } else {
                        Log.w(logTag, "GoogleBillingHelper--Purchase signature does not verify: " + data.get(i));
                    }
                }
                continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuation != null);

            if (querySkuDetails) {
                // Owned skus come first and moreSkus are appended without duplicates. For example,
                // owned [a] with more [a, b] queries [a, b].
                ArrayList<String> skus = new ArrayList<>(inventory.getOwnedSkus(ITEM_TYPE_INAPP));
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
                for (int start = 0; start < skus.size(); start += SKU_PAGE) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST",
                            new ArrayList<>(skus.subList(start, Math.min(start + SKU_PAGE, skus.size()))));
                    Bundle details = billing.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
                    checkResponse(details, "Query sku details failed");
                    for (String json : details.getStringArrayList("DETAILS_LIST")) {
                        inventory.addSkuDetails(new BillingSkuDetails(json));
                    }
                }
            }
        } catch (RemoteException | JSONException e) {
            // Remote and JSON failures are wrapped, so callers handle only BillingException.
            throw new BillingException("Query inventory failed", e);
        }
        return inventory;
    }

    private static void checkResponse(Bundle bundle, String failure) throws BillingException {
        // A bundle without a response code counts as an error, not as success.
        int response = bundle.getInt(RESPONSE_CODE, RESULT_ERROR);
        if (response != RESULT_OK) {
            throw new BillingException(response, failure);
        }
    }

    /** queryInventory on a thread of its own, answered on the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final InventoryCallback callback) {
        // Each call starts a new thread; concurrent calls are not serialised here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result = new BillingResult(RESULT_OK, "Inventory queried.");
                BillingInventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (BillingException e) {
                    // Any failure becomes code 6 with a null inventory, whatever code the service
                    // gave.
                    result = new BillingResult(RESULT_ERROR, e.getMessage());
                }
                final BillingResult answer = result;
                final BillingInventory found = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onQueryInventoryFinished(answer, found);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the service's buy screen for the sku; its result comes back through the activity's
     * onActivityResult under requestCode, which hands it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String payload) {
        BillingResult failure;
        try {
            // connectedService throws when setup has not completed, and that ends in the failure
            // answer below, not in an exception to the caller.
            Bundle buy = connectedService().getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = buy.getInt(RESPONSE_CODE, RESULT_ERROR);
            if (response == RESULT_OK) {
                // Stored before the screen starts, so handleActivityResult can recognise its
                // result.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                logDebug("Launching the buy screen of " + sku);
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new BillingResult(response, "Unable to buy " + sku);
        } catch (BillingException | RemoteException | IntentSender.SendIntentException e) {
            failure = new BillingResult(RESULT_ERROR, "Unable to buy " + sku + ": " + e.getMessage());
        }
        // On any failure the listener is answered at once with no purchase, and nothing stays
        // pending.
        purchaseListener = null;
        listener.onPurchaseFinished(failure, null);
    }

    /** True when the result is the buy screen's; the purchase listener then has its answer. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another code, or with no pending purchase, is left to the caller.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before answering, so the same result is never delivered twice.
        purchaseListener = null;
        // Missing data counts as a cancel. Data without a response code counts as OK, and the
        // result code then decides.
        int response = data == null ? RESULT_USER_CANCELED : data.getIntExtra(RESPONSE_CODE, RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != RESULT_OK) {
            // For example, a back press gives RESULT_CANCELED with response 0, which becomes 1
            // (user canceled). A service error code such as 7 is kept.
            response = response == RESULT_OK ? RESULT_USER_CANCELED : response;
            listener.onPurchaseFinished(new BillingResult(response, "Purchase not made: " + response), null);
            return true;
        }
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        GooglePurchase purchase = null;
        BillingResult result;
        try {
            // Only a verified purchase is handed on; a bad signature gives code 6 and a null
            // purchase.
            if (verify(json, signature)) {
                purchase = new GooglePurchase(ITEM_TYPE_INAPP, json, signature);
                result = new BillingResult(RESULT_OK, "Purchase successful.");
            } else {
                result = new BillingResult(RESULT_ERROR, "Purchase signature does not verify.");
            }
        } catch (JSONException e) {
            // Thrown by the GooglePurchase constructor when the returned data does not parse.
            result = new BillingResult(RESULT_ERROR, "Purchase data is not JSON.");
        }
        logDebug("Purchase finished: " + result);
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes the purchase on a thread of its own, answered on the main thread. */
    public void consume(final GooglePurchase purchase, final ConsumeCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    // The purchase token identifies what is consumed; the service's code is passed
                    // through, for example 8 for an item that is not owned.
                    int response = connectedService().consumePurchase(API_VERSION, context.getPackageName(),
                            purchase.getPurchaseToken());
                    result = new BillingResult(response, response == RESULT_OK ? "Consumed " + purchase.getSku()
                            : "Consume of " + purchase.getSku() + " failed");
                } catch (BillingException | RemoteException e) {
                    result = new BillingResult(RESULT_ERROR, e.getMessage());
                }
                final BillingResult answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConsumeFinished(purchase, answer);
                    }
                });
            }
        }).start();
    }

    /** The signature is the service's SHA1withRSA signature of the JSON, base64. */
    private boolean verify(String json, String signature) {
        // A missing JSON or signature fails the check without touching the key.
        if (json == null || signature == null) {
            return false;
        }
        try {
            // The key is decoded from base64 X.509 form on every check.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(json.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(logTag, "GoogleBillingHelper--Signature check failed: " + e);
            return false;
        }
    }
}
