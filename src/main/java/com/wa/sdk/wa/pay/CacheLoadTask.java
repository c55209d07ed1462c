/*
 * Runs on the background thread started by WAPayReporter.loadDiskCache and replays purchase
 * reports left on disk. Entries are keyed by order id with a bean's JSON as the value. Empty or
 * unparsable entries are skipped and left on disk. Each restored bean goes back into the memory
 * cache and is reported again with retry on and no callback.
 */
package com.wa.sdk.wa.pay;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.Map;
import java.util.Set;

class CacheLoadTask implements Runnable {
    final WAPayReporter reporter;

    CacheLoadTask(WAPayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {

        Map cachedMap = reporter.diskCache.getAll();
        Set<String> orderIds = cachedMap.keySet();
        for (String orderId : orderIds) {
            String objectJSON = (String) cachedMap.get(orderId);
            if (!StringUtil.isEmpty(objectJSON)) {
                WAPayReportBean bean = WAPayReportBean.fromJSON(objectJSON);
                if (bean != null) {
                    reporter.saveToMemoryCache(bean);
                    reporter.reportPurchase(bean, true, null);
                }
            }
        }
    }
}
