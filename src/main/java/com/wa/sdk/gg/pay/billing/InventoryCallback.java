package com.wa.sdk.gg.pay.billing;

/**
 * Answers GoogleBillingHelper.queryInventoryAsync on the main thread; inventory is null on failure.
 */
public interface InventoryCallback {

    void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
}
