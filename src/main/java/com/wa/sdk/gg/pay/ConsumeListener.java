/*
 * Callback for a single consume request issued by `GooglePayManager.consumeNext`. On success it
 * frees the manager's one-at-a-time consuming flag, starts the next queued purchase and records
 * the payment for tracking. On failure it either skips the item or retries it through the
 * manager's retry listener.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.gg.pay.billing.BillingResult;
import com.wa.sdk.gg.pay.billing.ConsumeCallback;
import com.wa.sdk.gg.pay.billing.GooglePurchase;

class ConsumeListener implements ConsumeCallback {

    final GooglePayManager manager;

    ConsumeListener(GooglePayManager paymentManager) {
        this.manager = paymentManager;
    }

    @Override
    public void onConsumeFinished(GooglePurchase purchase, BillingResult result) {
        if (result.isSuccess()) {
            // The flag must be cleared before `consumeNext`, which does nothing while `consuming`
            // is true.
            manager.consuming = false;
            LogUtil.d(GGSdkConfig.logTag, "WAGGPay--Purchase consume success: " + purchase.toString());
            manager.consumeNext();
            manager.trackPayment(purchase);
        } else {
            LogUtil.d(GGSdkConfig.logTag, "WAGGPay--Purchase consume error: " + purchase.toString());
            if (8 == result.getResponse()) {
                /*
                    响应码为 8 时不再重试，继续消耗下一个商品
                 */
                manager.consuming = false;
                manager.consumeNext();
            } else {

                if (manager.setupDone) {
                    // 尝试 RETRY 核销
                    manager.billingHelper.consume(purchase, manager.retryConsumeListener);
                }
            }
        }
    }
}
