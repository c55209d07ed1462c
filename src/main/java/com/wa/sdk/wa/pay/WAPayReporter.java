/*
 * Keeps purchase reports until the server accepts them. Pending beans live in a memory map and in
 * a preferences file, both keyed by order id. reportPurchase starts a ReportTask when the network
 * is up and otherwise only caches the bean; failed tasks come back through retryReport, which
 * queues a delayed message on PayRetryHandler. initialize must run before reportPurchase: it
 * registers a network observer and replays the disk cache on a background thread. Observers of
 * report outcomes are held in reportObservable, which ReportTask notifies.
 */
package com.wa.sdk.wa.pay;

import android.content.Context;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.observer.WAPayReportObservable;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.wa.WASdkConstants;

import java.util.HashMap;
import java.util.Map;

public class WAPayReporter {
    private static WAPayReporter instance = null;

    private boolean initialized = false;
    final WAPayReportObservable reportObservable = new WAPayReportObservable();
    private WANetworkObserver networkObserver = new NetworkChangeObserver(this);
    WASharedPrefHelper diskCache;
    /**
     * Maps each order id to its latest bean and carries that order's current retry delay from one
     * attempt to the next.
     */
    final Map memoryCache = new HashMap();
    final PayRetryHandler retryHandler = new PayRetryHandler(this);

    public static WAPayReporter getInstance() {
        synchronized (WAPayReporter.class) {
            if (instance == null) {
                instance = new WAPayReporter();
            }
        }
        return instance;
    }

    /**
     * Only the first call does any work; later calls, including the one from
     * WASdkPay.initializePayReporter, return at once.
     */
    public void initialize(Context context) {
        if (!initialized) {

            WANetworkManager.getInstance().registerNetworkObserver(networkObserver);

            // Disk cache
            diskCache = WASharedPrefHelper.newInstance(context, "wa_iab_report_cache");
            loadDiskCache();

            initialized = true;
        }
    }

    public void reportPurchase(WAPayReportBean bean, boolean fromNetworkChange, WACallback callback) {
        if (!initialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        // Any queued retry for this order is dropped first, so a direct report and a pending
        // delayed one are not both sent.
        cancelRetryIfNeeded(bean.getOrderId());

        // Reuses the delay already stored for this order, so the next failure steps up from it
        // instead of from the incoming bean's value.
        if (memoryCache.containsKey(bean.getOrderId())) {
            WAPayReportBean memoryBean = (WAPayReportBean) memoryCache.get(bean.getOrderId());
            if (memoryBean != null) {
                bean.setDuration(memoryBean.getDuration());
            }
        }

        if (WANetworkManager.getInstance().isNetworkConnected()) {
            // fromNetworkChange becomes the task's retry flag, and only reports sent with true are
            // cached and rescheduled on failure.
            new ReportTask(this, bean, fromNetworkChange, callback).execute();
        } else {
            // Offline reports are cached in memory and on disk whatever the flag is.
            LogUtil.w(WASdkConstants.TAG, "Network unavailable");

            // Save to memory and disk cache
            saveToMemoryCache(bean);
            saveToDiskCache(bean);

            if (callback != null) {
                callback.onError(400, "Pay report error, no network found", null, null);
            }
        }
    }

    /**
     * Queues message what 1 with the interned order id as obj, delayed by the bean's duration in
     * milliseconds. The hasMessages check runs under the handler lock, so at most one retry per
     * order is pending.
     */
    public void retryReport(WAPayReportBean bean) {
        synchronized (retryHandler) {

            // Handler matches the order-id object by reference, so the id is interned to give
            // every String instance of the same id one shared object.
            String orderId = bean.getOrderId().intern();
            if (!retryHandler.hasMessages(1, orderId)) {
                retryHandler.sendMessageDelayed(
                        retryHandler.obtainMessage(1, orderId),
                        bean.getDuration());

            }
        }
    }

    /**
     * Uses the same interned key as retryReport, so removeMessages matches the queued message's
     * obj.
     */
    public void cancelRetryIfNeeded(String orderId) {
        synchronized (retryHandler) {

            String key = orderId.intern();
            if (retryHandler.hasMessages(1, key)) {
                retryHandler.removeMessages(1, key);
            }
        }
    }

    public void saveToMemoryCache(WAPayReportBean bean) {
        synchronized (memoryCache) {
            memoryCache.put(bean.getOrderId(), bean);
        }
    }

    public void deleteFromMemoryCache(String orderId) {
        synchronized (memoryCache) {
            if (memoryCache.containsKey(orderId)) {
                memoryCache.remove(orderId);
            }
        }
    }

    public void saveToDiskCache(WAPayReportBean bean) {
        // Beans whose order status is 1 are kept out of the disk cache, although they may still be
        // held in memory.
        if (1 != bean.getOrderStatus()) {
            diskCache.saveString(bean.getOrderId(), bean.toJSON());
        }
    }

    public void deleteFromDiskCache(String orderId) {
        diskCache.remove(orderId);
    }

    /**
     * Registering an observer that is already registered has no effect. Both this method and
     * unregisterReportObserver lock reportObservable.
     */
    public void registerReportObserver(WAPayReportObserver observer) {
        synchronized (reportObservable) {
            if (!reportObservable.containsObserver(observer)) {
                reportObservable.registerObserver(observer);
            }
        }
    }

    public void unregisterReportObserver(WAPayReportObserver observer) {
        synchronized (reportObservable) {
            if (reportObservable.containsObserver(observer)) {
                reportObservable.unregisterObserver(observer);
            }
        }
    }

    // Retry delay: at least 1 minute, at most 30 minutes
    public static long getDuration(long delay) {
        // Worked values: 30 s gives 60000 (1 min), 2 min gives 300000 (5 min), 10 min gives 900000
        // (15 min), and 40 min gives 1800000 (30 min).
        long duration;
        if (delay >= 1 * 60 * 1000L) {
            if (delay >= 5 * 60 * 1000L) {
                if (delay >= 30 * 60 * 1000L) {
                    duration = 30 * 60 * 1000L;
                } else {
                    duration = delay + 5 * 60 * 1000L;
                }
            } else {
                duration = 5 * 60 * 1000L;
            }
        } else {
            duration = 1 * 60 * 1000L;
        }
        return duration;
    }

    /**
     * Runs on its own thread, so reading every cached entry stays off the caller's thread.
     */
    private void loadDiskCache() {
        new Thread(new CacheLoadTask(this)).start();
    }

}
