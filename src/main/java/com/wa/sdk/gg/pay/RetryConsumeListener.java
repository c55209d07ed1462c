/*
 * Handles the second consume attempt of a purchase that ConsumeListener retried.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.gg.pay.billing.BillingResult;
import com.wa.sdk.gg.pay.billing.ConsumeCallback;
import com.wa.sdk.gg.pay.billing.GooglePurchase;

/**
 * The outcome of ConsumeListener's one retry: the queue moves on to the next purchase either way.
 */
class RetryConsumeListener implements ConsumeCallback {

    final GooglePayManager manager;

    RetryConsumeListener(GooglePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConsumeFinished(GooglePurchase purchase, BillingResult result) {
        // Cleared and the queue advanced before the result is looked at, so a failed retry does
        // not stall the purchases behind it.
        manager.consuming = false;
        manager.consumeNext();
        if (result.isSuccess()) {
            // Tracking happens only for a consumed purchase; a failed retry is only logged.
            manager.trackPayment(purchase);
        } else {
            LogUtil.e(GGSdkConfig.logTag, "WAGGPay--Purchase consume retry error: " + purchase + " " + result);
        }
    }
}
