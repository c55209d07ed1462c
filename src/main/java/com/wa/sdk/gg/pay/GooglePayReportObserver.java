/*
 * Reacts to WINGA report outcomes for GOOGLE beans by enqueueing the attached purchase for
 * consumption. This happens after a successful report with order status 1, or after a retryable
 * failure on a purchase more than seven days old.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.gg.pay.billing.GooglePurchase;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.observer.WAPayReportObserver;

class GooglePayReportObserver extends WAPayReportObserver {

    private final GooglePayManager manager;

    GooglePayReportObserver(GooglePayManager manager) {
        this.manager = manager;
    }

    @Override
    protected void onReportSuccess(WAPayReportBean reportBean) {
        if (reportBean != null && "GOOGLE".equals(reportBean.getPlatform())) {
            GooglePurchase purchase = (GooglePurchase) reportBean.getExtra("extra_google_purchase");
            // Status 1 is the value `InventoryListener` reports stock items with; beans with any
            // other status are not consumed here.
            if (purchase != null && 1 == reportBean.getOrderStatus()) {
                manager.enqueuePurchase(purchase);
            }
        }
    }

    @Override
    protected void onReportError(WAPayReportBean reportBean, boolean retry) {
        if (reportBean != null && "GOOGLE".equals(reportBean.getPlatform())) {
            if (retry) {
                long purchaseTime = reportBean.getPurchaseTime();
                // 购买超过 7 天仍上报失败的订单，直接进行消耗
                if (System.currentTimeMillis() - purchaseTime > 7 * 24 * 60 * 60 * 1000L) {
                    GooglePurchase purchase = (GooglePurchase) reportBean.getExtra("extra_google_purchase");
                    if (purchase != null) {
                        manager.enqueuePurchase(purchase);
                    }
                }
            }
        }
    }

}
