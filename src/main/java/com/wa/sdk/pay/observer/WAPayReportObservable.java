/*
 * Broadcasts a purchase report's outcome to every registered observer, synchronously on the
 * calling thread, while holding the lock on mObservers.
 */
package com.wa.sdk.pay.observer;

import com.wa.sdk.common.observer.WAObservable;
import com.wa.sdk.pay.model.WAPayReportBean;

/**
 * The observers of purchase reports.
 */
public class WAPayReportObservable extends WAObservable {

    public void notifyReportSuccess(WAPayReportBean reportBean) {
        synchronized (mObservers) {
            // Runs from the last index down to 0. Each entry is cast to WAPayReportObserver, so
            // only that type may be registered here.
            for (int i = mObservers.size() - 1; i >= 0; --i) {
                ((WAPayReportObserver) mObservers.get(i)).onReportSuccess(reportBean);
            }
        }
    }

    public void notifyReportError(WAPayReportBean reportBean, boolean retry) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; --i) {
                ((WAPayReportObserver) mObservers.get(i)).onReportError(reportBean, retry);
            }
        }
    }
}
