/*
 * Runs on the main-thread handler after the delay set by EventTracker.scheduleRetry and decides
 * whether to try an event again. Counts 0 to 3 are sent through EventRetryTask when online;
 * offline ones are rescheduled with the count plus one.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.wa.track.model.Event;

class EventRetryScheduler implements Runnable {
    final EventTracker tracker;
    final int retryCount;
    final Event event;

    EventRetryScheduler(EventTracker tracker, int retryCount, Event event) {
        this.tracker = tracker;
        this.retryCount = retryCount;
        this.event = event;
    }

    @Override
    public void run() {
        // At count 4 nothing is posted or rescheduled, so the event is dropped.
        if (this.retryCount < 4) {
            if (WANetworkManager.getInstance().isNetworkConnected()) {
                WAExecutor.getInstance().addExecTask(new EventRetryTask(this));
            } else {
                this.tracker.scheduleRetry(this.event, this.retryCount + 1);
            }
        }
    }
}
