package com.wa.sdk.gg.pay.billing;

/**
 * Answers GoogleBillingHelper.consume on the main thread.
 */
public interface ConsumeCallback {

    void onConsumeFinished(GooglePurchase purchase, BillingResult result);
}
