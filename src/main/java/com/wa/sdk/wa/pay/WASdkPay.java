/*
 * Pay component that fulfils WAIPay by forwarding each call to the SDK's pay singletons.
 * PayOrderManager handles orders and inventory, WAPayReporter handles purchase reports and their
 * observers, and WAPurchaseLogger handles purchase logs. initialize must run before
 * reportPurchaseResult, because it initializes WAPayReporter, which throws when used
 * uninitialized.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.observer.WAPayReportObserver;

public class WASdkPay extends WAIPay {
    public WASdkPay() {
    }

    @Override
    public boolean isPayServiceAvailable(Context context) {
        // The service counts as available only when the component factory can build the "WINGA"
        // "PAY" component.
        return WAComponentFactory.createComponent("WINGA", "PAY") != null;
    }

    @Override
    public void initialize(Context context, WACallback callback) {
        WAPurchaseLogger.getInstance().initialize(context);

        WAPayReporter.getInstance().initialize(context);
        WAWebPayReporter.getInstance().initialize(context);
        // Success is reported without any check, since the three initializers return nothing.
        if (callback != null)
            callback.onSuccess(200, "WASdkPay initialize success!", new WAResult(200, "WASdkPay initialize success!"));
    }

    @Override
    public void queryInventory(WACallback callback) {
        PayOrderManager.getInstance().queryInventory(callback);
    }

    @Override
    public void pay(Activity activity, String orderInfo, String payload, WACallback callback) {
        PayOrderManager.getInstance().pay(activity, orderInfo, payload, callback);
    }

    @Override
    public void payLog(String log, String cpOrderID, String reorderParam) {
        WAPurchaseLogger.getInstance().addPurchaseLog(log, cpOrderID, reorderParam);
    }

    @Override
    public void onDestroy() {
        PayOrderManager.getInstance().destroy();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are not handled here, and false is always returned.
        return false;
    }

    @Override
    public void createOrder(String productId, String contentInfo, long pickCount, String cpOrderId, String serverId, String payLoad, WACallback callback) {
        PayOrderManager.getInstance().createOrder(productId, contentInfo, pickCount, cpOrderId, serverId, payLoad, callback);
    }

    @Override
    public void initializePayReporter(Context context) {
        WAPayReporter.getInstance().initialize(context);
    }

    @Override
    public void registerReportPurchaseObserver(WAPayReportObserver observer) {
        WAPayReporter.getInstance().registerReportObserver(observer);
    }

    @Override
    public void unregisterReportPurchaseObserver(WAPayReportObserver observer) {
        WAPayReporter.getInstance().unregisterReportObserver(observer);
    }

    @Override
    public void reportPurchaseResult(WAPayReportBean payment, boolean processCache, WACallback callback) {
        // processCache becomes the report task's retry flag, so failures are cached and
        // rescheduled only when it is true.
        WAPayReporter.getInstance().reportPurchase(payment, processCache, callback);
    }
}
