/*
 * Sends one event through WAExecutor and reports the outcome to the tracker. run() times the
 * request and turns a NetworkException into code 404 and an HttpTimeoutException into 408. It logs
 * the result, then passes it to EventTracker.onPostResult.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.SdkLogTags;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.track.network.HttpTimeoutException;
import com.wa.sdk.wa.track.network.NetworkException;
import com.wa.sdk.wa.track.model.Event;

class EventPostTask implements Runnable {
    final EventTracker tracker;
    final Event event;
    /**
     * True when the event was polled from the disk cache; onPostResult then keeps draining the
     * cache instead of caching a failure.
     */
    final boolean fromCache;

    EventPostTask(EventTracker tracker, Event event, boolean fromCache) {
        this.tracker = tracker;
        this.event = event;
        this.fromCache = fromCache;
    }

    @Override
    public void run() {
        long st = System.currentTimeMillis();
        WAResult result;
        try {
            result = event.post();
        } catch (NetworkException e) {
            result = new WAResult(404, "Network error!");
        } catch (HttpTimeoutException e) {
            result = new WAResult(408, "Http request timeout!");
        }

        LogUtil.i(SdkLogTags.TAG, "WASdkTrack--eventName:" + this.event.getEvent() + " -- response code: " + result.getCode());
        WALogcat.logEventRequest(event, st, System.currentTimeMillis(), result);
        this.tracker.onPostResult(this.event, result, this.fromCache);
    }
}
