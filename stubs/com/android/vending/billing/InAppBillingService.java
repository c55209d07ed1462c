/*
 * Stand-in for the Play Store's in-app billing service, version 3 (the Play Store can't be had
 * here): the service that an app binds with the action com.android.vending.billing.InAppBillingService.BIND
 * in the package com.android.vending. It sells the in-app skus that a run gives it (addSku) and
 * answers their details, the owned purchases and consumes. Its buy screen (BuyActivity) answers
 * unpaid, as a player who backs out; a test may set it to paid (setPaid), and it then returns the
 * purchase's JSON with its SHA1withRSA signature under the service's key, whose public half is the
 * app's string google_base64EncodedPublicKey.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends Service {

    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /** The service's signing key, PKCS#8 base64. */
    private static final String PRIVATE_KEY = "MIIEdASENVKWBpymajzI2m1KYTJRCRYGKYPbgxTuBcYLPtKXNRYplKbKcI90h0jwTLK5MLcroE+jeSml4iMMRyK+4shNriTN"
            + "UFcMP9ev3MO/2Wrk2Ey4LqFhWfFOzAeK6Lk7raHlWvckUkOEet5iP1frG4tNafQ2e0j6FGCVLqSCCuNfuUsTRlmE+h6o9eeC"
            + "h2HdoX0Xzw9tUmu0F3iiz3oahsgRr/oTaw+cnmUSY6zfUco12AddyOQjpNE/sbARr7DcP24Tj+HLHB4wpRDBKlaT0L6Puide"
            + "eHzR9Zp9fjy88VnXCHd9ETBhTOELKFcQgqtiF9eeP/lKFeSHMTbGMBdCZe0qk8FgTac9XfB0ZBMjp/0dX8QhrpyDoxCf9f5s"
            + "xAM+YrvrZcWMBJDVrbBOPUT11LfkfSIczpFlnR1ov9arTffQSomAEnVbj0qBhICCESYthoL2x4u7798KpOFfL315c0MjT1c8"
            + "GVY98LMk4rsR4orjIKKXXBgXP2oHqxF6SQMytHP7ibeU0rvxQAatB8qlA484jW4tFjzqt45dd/19mVbGUgM436lQzHTZt7Fz"
            + "ayRddnHONcjSJ6y9S3MS+DHxQ4la5NVGogn2/UPRuFIbix5NhYDMQLeTapfg4IUp55r0iCUB4QXa4OnTjLZl+lI2N7gRJjRm"
            + "/DVX9KeyLCIldhoxjPlvLHbvgkGjsEP8k6PrVPXGV8d3ekjHVY95jOk3YiroNiQR5smZrDCnZCYHaJS1I15AxD2RDc0JpgdT"
            + "oamO2Ots+yFPbvbbCEoCHuTUJbWgZQbE11H2npGU3Grpb9KeIw4qFw2DSq97NZtsJILxxjJuOBY+8p4T2j0TmlFtpDrXqheo"
            + "dAUOHvjaBfRk0tUOoohUeWmi23JHIMEc3u3UAD+ljATw8EgnW7BuDy+e7oRBxTVqmXmp162um8F7P6ILgwjoEbKkQe4Eeauk"
            + "z6SXEASCbmpEWgdNYuhtLfAV0sftqjo0LLkk7KKTPeb7/nHJQE1rMuosbPV1rPNNgBtH+Z7gW3WxOCyZEuwhLv3PFVwhGkbo"
            + "cKEhUYHrO6nlbruLmiBKqUGlmwrNR1gWhlS7ckzRnxQNzS2CvqaQNoWYPVBreITGas+YqASKDnjZXkSUYvzKRR120NAASVgC"
            + "cbHMKShfN015JM62aKv9NX4xnjiFF3WRg5+3v7I0uUVMpfN8SlclA0mVF3bUIH06+HE4s3L0Ip9Sdkwm67/fEA7JOyyUF7Zz"
            + "DEuATDdOxa0bsl5+cKdbE0tPLiDMvOBKighcTrgOK6k/vOz4G4hGGDJshckyHsNuFfXjCHU+lOSwrJ3GajwpeJcXz7eZNGL+"
            + "fHdaTFSrXzOzp5bMvixI1Wt0ncSTdsQnK/ArAVVEV93DMGUeInKexk4cN9vOjZjlAM7wNe7FFIiznbiUYsgaeFMNjhNWwTdk"
            + "zsEdVrpMdDIZyeI7iHh4Zo1V6qVV76l4M7ALrZ6lOPb1UKZgAqiS/Q8mv1x/VTuyUXNDG7MoApUwFeGdMv749rClUv5OU54k"
            + "3YoCnT3t4370qib3eUxw1U8BWNuRMXfKp26ugeFQ3TOhCw3thJdrb1BhHIkfspyI8Ygk+f+NDsnu5EGOeYEdDi==";

    /** The service that the buy screen sells for. */
    private static InAppBillingService running;

    /** Each sku on sale to its details JSON. */
    private final Map<String, JSONObject> skus = new LinkedHashMap<>();
    /** Each owned, unconsumed sku to its purchase JSON, signature and token. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private int billingSupported = 0;
    private boolean paid = false;
    private int orders = 0;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only an inapp request at version 3 or above gets the answer that setBillingSupported
            // sets. Any other type, subs included, gets 3 (billing unavailable) in this stub,
            // whereas the Play Store's service can report subscriptions as supported.
            return apiVersion >= 3 && "inapp".equals(type) ? billingSupported : 3;
        }

        @Override
        public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            List<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
            Bundle answer = new Bundle();
            if (ids == null || ids.size() > 20) {
                answer.putInt(RESPONSE_CODE, 5);
                return answer;
            }
            ArrayList<String> details = new ArrayList<>();
            for (String id : ids) {
                if (skus.containsKey(id)) {
                    details.add(skus.get(id).toString());
                }
            }
            answer.putInt(RESPONSE_CODE, 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            int response = !skus.containsKey(sku) ? 4 : owned.containsKey(sku) ? 7 : 0;
            answer.putInt(RESPONSE_CODE, response);
            if (response == 0) {
                Intent buy = new Intent(InAppBillingService.this, BuyActivity.class)
                        .putExtra("sku", sku).putExtra("payload", developerPayload).putExtra("packageName", packageName);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0,
                        buy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
            return answer;
        }

        /** All owned purchases in one page, so with no continuation token. */
        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
                items.add(purchase.getKey());
                data.add(purchase.getValue()[0]);
                signatures.add(purchase.getValue()[1]);
            }
            Bundle answer = new Bundle();
            answer.putInt(RESPONSE_CODE, 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (Iterator<String[]> purchases = owned.values().iterator(); purchases.hasNext(); ) {
                if (purchases.next()[2].equals(purchaseToken)) {
                    purchases.remove();
                    return 0;
                }
            }
            return 8;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Puts an in-app sku on sale. */
    public void addSku(String sku, String title, String description, long priceMicros, String currency) {
        try {
            String price = Currency.getInstance(currency).getSymbol(Locale.US)
                    + String.format(Locale.US, "%.2f", priceMicros / 1e6);
            synchronized (binder) {
                skus.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                        .put("price_amount_micros", priceMicros).put("price_currency_code", currency)
                        .put("title", title).put("description", description));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** What isBillingSupported answers (0, billing supported, unless set). */
    public void setBillingSupported(int response) {
        billingSupported = response;
    }

    /** Makes the buy screen pay. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean owns(String sku) {
        synchronized (binder) {
            return owned.containsKey(sku);
        }
    }

    /** The buy screen's answer: unpaid (canceled), or a new purchase signed with the service's key. */
    Intent buy(String sku, String payload, String packageName) {
        Intent data = new Intent();
        synchronized (binder) {
            if (!paid) {
                return data.putExtra(RESPONSE_CODE, 1);
            }
            try {
                String token = UUID.randomUUID().toString();
                String json = new JSONObject().put("orderId", String.format(Locale.US, "GPA.3301-%04d", ++orders))
                        .put("packageName", packageName).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", payload)
                        .put("purchaseToken", token).toString();
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(KeyFactory.getInstance("RSA")
                        .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
                signer.update(json.getBytes(StandardCharsets.UTF_8));
                String signature = Base64.getEncoder().encodeToString(signer.sign());
                owned.put(sku, new String[] {json, signature, token});
                return data.putExtra(RESPONSE_CODE, 0).putExtra("INAPP_PURCHASE_DATA", json)
                        .putExtra("INAPP_DATA_SIGNATURE", signature);
            } catch (JSONException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The buy screen: no UI, it answers at once with what buy gives. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent request = getIntent();
            Intent data = running.buy(request.getStringExtra("sku"), request.getStringExtra("payload"),
                    request.getStringExtra("packageName"));
            setResult(data.getIntExtra(RESPONSE_CODE, 6) == 0 ? RESULT_OK : RESULT_CANCELED, data);
            finish();
        }
    }
}
