package com.wa.sdk.wa.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wa.sdk.pay.model.WAPayReportBean;

/**
 * Sends a failed report again when its delay is over (what 1, obj the order id), if it is still
 * waiting in WAPayReporter's memory cache.
 */
class PayRetryHandler extends Handler {
    final WAPayReporter reporter;

    PayRetryHandler(WAPayReporter reporter) {
        super(Looper.getMainLooper());
        this.reporter = reporter;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            WAPayReportBean bean;
            synchronized (reporter.memoryCache) {
                bean = (WAPayReportBean) reporter.memoryCache.get(msg.obj);
            }
            if (bean != null) {
                reporter.reportPurchase(bean, true, null);
            }
        }
        super.handleMessage(msg);
    }
}
