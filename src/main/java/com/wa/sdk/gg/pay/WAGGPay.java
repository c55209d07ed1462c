/*
 * Google Play pay component that forwards availability checks, initialization, purchases, activity
 * results, SKU registration and release to the `GooglePayManager2` singleton; `queryInventory`
 * does nothing.
 */
package com.wa.sdk.gg.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.WAIPay;

import java.util.Map;

public class WAGGPay extends WAIPay {

    @Override
    public boolean isPayServiceAvailable(Context context) {
        return GooglePayManager2.getInstance().isGooglePlayAvailable(context);
    }

    @Override
    public void initialize(Context context, WACallback callback) {
        GooglePayManager2.getInstance().initialize(context, callback);
    }

    @Override
    public void queryInventory(WACallback callback) {

    }

    @Override
    public void pay(Activity activity, String sku, String extra, WACallback callback) {
        GooglePayManager2.getInstance().purchase(activity, sku, extra, callback);
    }

    @Override
    public void onDestroy() {
        GooglePayManager2.getInstance().release();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The boolean comes straight from the manager's `handleActivityResult`, unchanged.
        return GooglePayManager2.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean fetchProductInformationForIds(Map fetchSkuMap) {
        // The map is passed as given, and the returned boolean comes from `registerSkuMap`
        // unchanged.
        return GooglePayManager2.getInstance().registerSkuMap(fetchSkuMap);
    }


}
