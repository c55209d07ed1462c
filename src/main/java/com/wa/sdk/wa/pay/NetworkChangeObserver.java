/*
 * A WANetworkObserver that, on every change that reports a connected state, sends each report held
 * in WAPayReporter's memoryCache again. Changes to a disconnected state are ignored.
 */
package com.wa.sdk.wa.pay;

import android.net.NetworkInfo;

import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.ArrayList;
import java.util.List;

/**
 * When the network comes back, the reports that waited for it (WAPayReporter's memory cache) are
 * sent again.
 */
class NetworkChangeObserver implements WANetworkObserver {
    final WAPayReporter reporter;

    NetworkChangeObserver(WAPayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected, NetworkInfo currentNetwork, NetworkInfo availableNetwork) {
        if (!isConnected) {
            return;
        }
        List<WAPayReportBean> waiting;
        // The values are copied under the cache's lock, so the lock is not held while each report
        // is being sent.
        synchronized (reporter.memoryCache) {
            waiting = new ArrayList<WAPayReportBean>(reporter.memoryCache.values());
        }
        for (WAPayReportBean bean : waiting) {
            reporter.reportPurchase(bean, true, null);
        }
    }
}
