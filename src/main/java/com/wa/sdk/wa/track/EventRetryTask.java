/*
 * Sends an event for the retry path and, on any code other than 200, asks the tracker for another
 * attempt with the next count. Unlike EventPostTask, it also maps any other Exception to 417. It
 * never calls onPostResult, so retried events are never written to the disk cache.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.SdkLogTags;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.track.network.HttpTimeoutException;
import com.wa.sdk.wa.track.network.NetworkException;

class EventRetryTask implements Runnable {
    final EventRetryScheduler scheduler;

    EventRetryTask(EventRetryScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        long st = System.currentTimeMillis();
        WAResult result;
        try {
            result = this.scheduler.event.post();
        } catch (NetworkException e) {
            result = new WAResult(404, "Network error!");
        } catch (HttpTimeoutException e) {
            result = new WAResult(408, "Http request timeout!");
        } catch (Exception e) {
            result = new WAResult(417, "Http request exeption!");
        }

        // Every failure, including the ones caught above, is retried exactly once here
        if (200 != result.getCode()) {
            // Example: a failure at count 1 schedules count 2, which runs after 120,000 ms;
            // EventRetryScheduler ignores count 4.
            this.scheduler.tracker.scheduleRetry(this.scheduler.event, this.scheduler.retryCount + 1);
        }

        LogUtil.i(SdkLogTags.TAG, "WASdkTrack--eventName:" + this.scheduler.event.getEvent() + " -- response code: " + result.getCode());
        WALogcat.logEventRequest(scheduler.event, st, System.currentTimeMillis(), result);
    }
}
