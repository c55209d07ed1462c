/*
 * Tracks foreground sessions by counting started activities in the tracker's shared set, under
 * that set's lock. The start that finds the set empty opens a session with a sessionType 0 event
 * and schedules the five-minute heartbeat. The stop that empties the set cancels the heartbeat and
 * sends a sessionType 1 event with the original start time. The created, resumed, paused,
 * save-state and destroyed callbacks do nothing.
 */
package com.wa.sdk.wa.track;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.wa.sdk.core.WASdkProperties;

class SessionLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    final EventTracker tracker;

    SessionLifecycleCallbacks(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (this.tracker.activities) {
            if (this.tracker.activities.size() < 1) {
                // Right after init the session id is already new, so it is kept; clearing the flag
                // makes every later return to the foreground update it.
                if (!this.tracker.sessionIdUpdated) {
                    WASdkProperties.getInstance().updateSessionId();
                }

                this.tracker.sessionIdUpdated = false;
                this.tracker.sessionStartTime = System.currentTimeMillis();
                this.tracker.trackSession(this.tracker.sessionStartTime, this.tracker.sessionStartTime, 0);
                // Removing first keeps a single pending heartbeat.
                if (this.tracker.handler.hasMessages(1)) {
                    this.tracker.handler.removeMessages(1);
                }

                this.tracker.handler.sendEmptyMessageDelayed(1, 300000L);
            }

            if (!this.tracker.activities.contains(activity)) {
                this.tracker.activities.add(activity);
            }
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (this.tracker.activities) {
            if (this.tracker.activities.contains(activity)) {
                this.tracker.activities.remove(activity);
            }

            // This also runs when an unknown activity stops while the set is already empty, which
            // sends another sessionType 1 event.
            if (this.tracker.activities.size() < 1) {
                if (this.tracker.handler.hasMessages(1)) {
                    this.tracker.handler.removeMessages(1);
                }

                this.tracker.trackSession(this.tracker.sessionStartTime, System.currentTimeMillis(), 1);
            }
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
