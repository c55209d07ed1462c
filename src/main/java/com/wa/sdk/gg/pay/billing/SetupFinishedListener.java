package com.wa.sdk.gg.pay.billing;

/**
 * Told when GoogleBillingHelper's connection to the billing service is set up, or lost.
 */
public interface SetupFinishedListener {

    void onSetupFinished(BillingResult result);

    void onServiceDisconnected();
}
