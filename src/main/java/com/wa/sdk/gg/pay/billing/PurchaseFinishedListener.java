package com.wa.sdk.gg.pay.billing;

/**
 * Answers GoogleBillingHelper.launchPurchaseFlow once the buy screen's result is handled; purchase
 * is null unless the result is a success.
 */
public interface PurchaseFinishedListener {

    void onPurchaseFinished(BillingResult result, GooglePurchase purchase);
}
