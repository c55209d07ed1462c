/*
 * Handles the result of a billing inventory query by sending every owned in-app purchase to
 * `GooglePayManager.reportInventoryPurchase` with order status 1 and retry enabled. Consumption
 * then follows only through the report observer. A failed query or a missing helper ends the
 * callback without reporting anything.
 */
package com.wa.sdk.gg.pay;

import android.util.Log;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.gg.pay.billing.BillingInventory;
import com.wa.sdk.gg.pay.billing.BillingResult;
import com.wa.sdk.gg.pay.billing.GooglePurchase;
import com.wa.sdk.gg.pay.billing.InventoryCallback;

import java.util.List;

class InventoryListener implements InventoryCallback {

    final GooglePayManager manager;

    InventoryListener(GooglePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
        LogUtil.d(GGSdkConfig.logTag, "WAGGPay--Query inventory finished.");

        // if we were disposed of in the meantime, quit.
        if (manager.billingHelper == null) {
            return;
        }

        // Is it a failure?
        if (result.isFailure()) {
            LogUtil.e(GGSdkConfig.logTag, "WAGGPay--Failed to query inventory: " + result);
            return;
        }

        LogUtil.d(GGSdkConfig.logTag, "WAGGPay--Query inventory was successful.");

        if (inventory != null) {
            // 上报库存中的消耗型商品
            List<GooglePurchase> inAppPurchases = inventory.getPurchases("inapp");

            // `reportInventoryPurchase` throws `IllegalStateException` if the manager was never
            // initialized.
            for (GooglePurchase p : inAppPurchases) {
                manager.reportInventoryPurchase(p, 1, true);
            }

            Log.d(GGSdkConfig.logTag, "WAGGPay--Initial inventory query finished; enabling main UI.");
        }
    }
}
