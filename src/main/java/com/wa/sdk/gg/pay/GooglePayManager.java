/*
 * Process-wide singleton that reports Google Play purchases to the WINGA pay component and then
 * consumes them one at a time. `initialize` must run first: it keeps a weak context, builds the
 * billing helper and registers `GooglePayReportObserver`, whose success callback feeds
 * `enqueuePurchase`. Purchases wait in a FIFO deque. `consumeNext` sends the head to the billing
 * helper only when no consume is in flight and setup is done, and `ConsumeListener` clears the
 * flag and calls `consumeNext` again, so the queue drains one item per callback. The
 * package-private fields are read and written directly by the listener classes.
 */
package com.wa.sdk.gg.pay;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.gg.pay.billing.ConsumeCallback;
import com.wa.sdk.gg.pay.billing.GoogleBillingHelper;
import com.wa.sdk.gg.pay.billing.GooglePurchase;
import com.wa.sdk.gg.pay.billing.InventoryCallback;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager {
    private static GooglePayManager instance = null;
    /**
     * Purchases reported successfully but not yet consumed, taken from the head in arrival order.
     */
    private final Deque<GooglePurchase> pendingPurchases = new ArrayDeque<>();
    /**
     * Weak, so the long-lived manager does not keep a context alive; a raw type, so each read
     * casts to `Context`.
     */
    private WeakReference contextRef;

    private WAIPay payComponent;

    /**
     * Package-private so the listener classes can reach it; `ensureBillingHelper` rebuilds it
     * whenever it is null or disposed.
     */
    GoogleBillingHelper billingHelper;

    /**
     * Cleared each time a new helper starts setup; while false, `consumeNext` and
     * `ConsumeListener` issue no consume calls. Nothing in this class sets it to true.
     */
    boolean setupDone = false;

    // Are we currently consuming a purchased item?
    boolean consuming = false;

    /**
     * Stops `initialize` from repeating setup and makes the report methods fail fast when called
     * too early.
     */
    private boolean initialized = false;

    /**
     * Each listener is created once with this manager, so every callback acts on the singleton's
     * shared fields.
     */
    InventoryCallback inventoryListener = new InventoryListener(this);

    private ConsumeCallback consumeListener = new ConsumeListener(this);

    private WAPayReportObserver payReportObserver = new GooglePayReportObserver(this);

    ConsumeCallback retryConsumeListener = new RetryConsumeListener(this);

    private GooglePayManager() {
    }

    /**
     * The whole null check runs under the class lock, so concurrent first calls create exactly one
     * instance.
     */
    public static GooglePayManager getInstance() {

        synchronized (GooglePayManager.class) {

            if (instance == null) {

                instance = new GooglePayManager();

            }
        }

        return instance;
    }

    /**
     * Later calls only replace the context when the stored one has been collected; the helper, pay
     * component and observer are set up once.
     */
    public void initialize(Context context) {
        if (initialized) {
            if (contextRef == null || contextRef.get() == null) {
                contextRef = new WeakReference<Context>(context);
            }
        } else {
            contextRef = new WeakReference<Context>(context);

            // 初始化管理类
            ensureBillingHelper();

            // The component may be absent, which leaves `payComponent` null; `reportPurchase` then
            // answers callers with error 400 instead of reporting.
            payComponent = (WAIPay) WAComponentFactory.createComponent("WINGA",
                    "PAY");
            if (payComponent != null) {
                payComponent.initializePayReporter(context);
                payComponent.registerReportPurchaseObserver(payReportObserver);
            }

            initialized = true;
        }
    }

    /**
     * 上报库存商品的支付数据
     *
     * @param purchase        购买数据
     * @param orderStatus     上报状态
     * @param dataFromInvenor true:来自于库存的数据，false:不是来自于库存的数据
     */
    void reportInventoryPurchase(GooglePurchase purchase, int orderStatus, boolean dataFromInvenor) {
        // Fails fast because `ensureBillingHelper` and reporting depend on the context and pay
        // component set by `initialize`.
        if (!initialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        if (purchase == null) {
            LogUtil.e(GGSdkConfig.logTag, "WAGGPay--Purchase data is null, report action abort!");
            return;
        }

        // Rebuilds the helper if it was disposed, so the consume that follows a successful report
        // has a live helper to call.
        ensureBillingHelper();

        String payload = purchase.getDeveloperPayload();
        // Order details come only from the developer payload, so a purchase without one is not
        // reported and never reaches the consume queue from here.
        if (StringUtil.isEmpty(payload)) {
            LogUtil.e(GGSdkConfig.logTag, "WAGGPay--Developer payload data is null, " +
                    "report action abort!");
            return;
        }

        LogUtil.d(GGSdkConfig.logTag, "WAGGPay--Developer payload: " + payload);

        try {
            // Absent keys do not throw: `optString` gives "" and `optLong` gives 0, so a payload
            // holding only `orderId` yields empty ids and zero amounts. Only malformed JSON
            // reaches the outer catch.
            JSONObject payloadObj = new JSONObject(payload);
            String userId = payloadObj.optString("userId");
            String serverId = payloadObj.optString("serverId");
            String orderId = payloadObj.optString("orderId");
            long defaultAmount = payloadObj.optLong("priceAmountMicros");
            long payAmount = payloadObj.optLong("pA");
            long virtualCoinAmount = payloadObj.optLong("vA");
            String virtualCurrency = payloadObj.optString("vC");

            WAPayReportBean reportBean = new WAPayReportBean("GOOGLE",
                    userId, serverId, orderId, defaultAmount, payAmount,
                    virtualCoinAmount, virtualCurrency, orderStatus);
            // The Play order id and purchase token are stored separately from the game's own
            // `orderId` taken from the payload.
            reportBean.setPlatformOrderId(purchase.getOrderId());
            reportBean.setPlatformPayToken(purchase.getPurchaseToken());

            reportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());

            // The purchase travels inside the bean so `GooglePayReportObserver` can take it back
            // out and enqueue it for consumption after a successful report.
            reportBean.putExtra("extra_google_purchase", purchase);

            try {
                // The raw purchase JSON and its signature are packed into one JSON string under
                // `extVerifyInfo`; a failure here is logged and the report still goes out without
                // it.
                JSONObject extVerifyInfo = new JSONObject();
                extVerifyInfo.putOpt("purchaseData", purchase.getOriginalJson());
                extVerifyInfo.putOpt("dataSignature", purchase.getSignature());
                reportBean.putExtra("extVerifyInfo", extVerifyInfo.toString());
            } catch (JSONException e) {
                LogUtil.e(GGSdkConfig.logTag, "Google report purchase error: create extVerifyInfo " +
                        "error!\n" + LogUtil.getStackTrace(e));
            }

            // The inventory flag is passed on as the pay component's retry flag.
            reportPurchase(reportBean, dataFromInvenor, null);
        } catch (JSONException e) {
            LogUtil.e(GGSdkConfig.logTag, "WAGGPay--Parse developer payload data error:"
                    + LogUtil.getStackTrace(e));
        }
    }

    void reportPurchaseResult(String userId, String serverId, String orderId, GooglePurchase purchase,
                              @NonNull WAPurchaseResult purchaseResult, boolean allowRetry, WACallback callback) {
        if (!initialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        ensureBillingHelper();

        // The report status is derived from the purchase result code rather than passed in.
        int orderStatus = WAPayReportResult.fromPayStatus(purchaseResult.getCode());

        WAPayReportBean reportBean = new WAPayReportBean("GOOGLE", userId, serverId,
                orderId, purchaseResult.getDefaultAmountMicro(), purchaseResult.getPriceAmountMicros(),
                purchaseResult.getVirtualCoinAmount(), purchaseResult.getVirtualCurrency(),
                orderStatus);
        reportBean.setPlatformOrderId(purchaseResult.getOrderId());

        // When `purchase` is null, only the result's order id is sent: there is no token or verify
        // info, and the stored extra is null.
        if (purchase != null) {
            reportBean.setPlatformPayToken(purchase.getPurchaseToken());

            try {
                JSONObject extVerifyInfo = new JSONObject();
                extVerifyInfo.putOpt("purchaseData", purchase.getOriginalJson());
                extVerifyInfo.putOpt("dataSignature", purchase.getSignature());
                reportBean.putExtra("extVerifyInfo", extVerifyInfo.toString());
            } catch (JSONException e) {
                LogUtil.e(GGSdkConfig.logTag, "Google report purchase error: create extVerifyInfo " +
                        "error!\n" + LogUtil.getStackTrace(e));
            }
        }

        reportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());

        reportBean.putExtra("extra_google_purchase", purchase);

        reportPurchase(reportBean, allowRetry, callback);
    }

    /**
     * Looks up the Play public key as a string resource by name; `getIdentifier` returns 0 when it
     * is absent, and then no helper is created and `billingHelper` keeps its previous value.
     */
    private void setupBillingHelper(Context context) {
        // 购买 Key
        Resources resources = context.getResources();
        int keyId = resources.getIdentifier("google_base64EncodedPublicKey",
                "string", context.getPackageName());
        String publicKey = null;
        if(keyId != 0) {
            publicKey = resources.getString(keyId);
        }

        if (null != publicKey) {
            // 通过它和billing service 建立连接
            billingHelper = new GoogleBillingHelper(context, publicKey);
            billingHelper.enableDebugLogging(WASdkProperties.getInstance().isDebugMode(),
                    GGSdkConfig.logTag);
            // Reset before setup starts, so no consume is sent to the new helper until `setupDone`
            // is set again.
            setupDone = false;
            billingHelper.startSetup(new BillingSetupListener(this));
        }
    }

    private void ensureBillingHelper() {
        if (billingHelper == null || billingHelper.isDisposed()) {
            // Needs `contextRef` set by `initialize`; if the context has been collected, the
            // helper is not rebuilt.
            Context context = (Context) contextRef.get();
            if (context != null) {
                setupBillingHelper(context);
            }
        }
    }

    /*
        入库，并且消费 ...
     */
    void enqueuePurchase(GooglePurchase purchase) {
        // Null purchases are ignored. Each accepted one goes to the tail, and `consumeNext` starts
        // it at once only when nothing else is being consumed.
        if (purchase != null) {
            pendingPurchases.offerLast(purchase);
            consumeNext();
        }
    }

    final void consumeNext() {
        // Runs at most one consume at a time: a call made while `consuming` is true, or on an
        // empty queue, does nothing, and the item waits until `ConsumeListener` calls again.
        if (!consuming && !pendingPurchases.isEmpty()) {
            ensureBillingHelper();

            GooglePurchase purchase = pendingPurchases.pollFirst();
            if (purchase == null) {
                return;
            }

            if (setupDone) {
                // Set before calling `consume`, so any `consumeNext` call made before the callback
                // arrives does not start a second request.
                consuming = true;

                billingHelper.consume(purchase, consumeListener);
            }
        }
    }

    /*
        上报给服务器
     */
    public void reportPurchase(WAPayReportBean reportDto, boolean retry, WACallback callback) {
        // Without the WINGA pay component the bean is not reported, so the report observer never
        // fires for it; callers that passed a callback get error 400.
        if (payComponent == null) {
            if (callback != null) {
                callback.onError(400,
                        "Dependence of WA Sdk,you need integrate WA Sdk first",
                        null, null);
            }
        } else {
            payComponent.reportPurchaseResult(reportDto, retry, callback);
        }
    }

    /**
     * 发起支付埋点请求
     *
     * @param purchase 购买信息
     */
    final void trackPayment(GooglePurchase purchase) {
        // The payload fields feed both the tracking event and the Chartboost call; a payload that
        // is not valid JSON is only logged, and nothing is tracked.
        try {
            JSONObject jsonObject = new JSONObject(purchase.getDeveloperPayload());

            String userId = jsonObject.optString("userId");
            String serverId = jsonObject.optString("serverId");
            String orderId = jsonObject.optString("orderId");
            String productId = jsonObject.optString("productId");
            String productName = jsonObject.optString("pN");
            String currencyType = jsonObject.optString("pC");
            long priceAmountMicros = jsonObject.optLong("priceAmountMicros");

            float payAmount = WAUtil.microsToDollar(priceAmountMicros);

            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("userId", userId);
            eventValues.put("serverId", serverId);
            eventValues.put("transactionId", orderId);
            eventValues.put("paymentType", "GOOGLE");
            eventValues.put("currencyType", currencyType);
            eventValues.put("currencyAmount", payAmount);
            eventValues.put("virtualCoinAmount", jsonObject.optLong("vA"));
            eventValues.put("virtualCurrency", jsonObject.optString("vC"));
            eventValues.put("iapId", productId);
            eventValues.put("iapName", productName);
            eventValues.put("iapAmount", 1);
            eventValues.put("level", WASdkProperties.getInstance().getLevel());

            // A collected context skips only the tracking event; the Chartboost step below still
            // runs.
            Context context = (Context) contextRef.get();
            if (context != null) {
                WAEvent.Builder eventBuilder = new WAEvent.Builder();
                // The event goes to every channel except WINGA, and the converted amount serves as
                // both its default value and `currencyAmount`.
                WAEvent event = eventBuilder.setDefaultEventName("ghw_payment")
                        .setDefaultValue(payAmount)
                        .setDefaultEventValues(eventValues)
                        .disableChannel("WINGA")   // 屏蔽 WINGA 的数据上报
                        .build();

                WATrackProxy.trackEvent(context, event);
            }

            // log chartboost
            WAComponent component = WASdkProperties.getInstance().getComponent("CHARTBOOST",
                    "TRA");
            if (component == null) {
                LogUtil.e(GGSdkConfig.logTag, "WAGGPay--Chartboost track not supported");
            } else {

                try {

                    // The component's value is used as a class name, loaded by reflection and
                    // instantiated through its no-argument constructor; the target method must
                    // take seven Strings in the order passed below.
                    Class clazz = Class.forName(component.getValue());

                    Method chartBoostMethod = clazz.getMethod("trackInAppGooglePlayPurchaseEvent", String.class, String.class, String.class, String.class, String.class, String.class, String.class);

                    String productDesc = jsonObject.optString("productDesc");

                    chartBoostMethod.setAccessible(true);
                    chartBoostMethod.invoke(clazz.newInstance(),
                            productName, productDesc,
                            currencyType + " " + payAmount,
                            currencyType, purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());

                } catch (Exception e) {
                    // Any failure in the reflective call is logged and swallowed, so this step
                    // never throws back into `ConsumeListener`, which called this method.
                    LogUtil.e(GGSdkConfig.logTag, "WAGGPay--Chartboost track not supported");
                    LogUtil.e(GGSdkConfig.logTag, "WAGGPay--exception:" + LogUtil.getStackTrace(e));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(GGSdkConfig.logTag, LogUtil.getStackTrace(e));
        }
    }

}
