/*
 * Routes the track interface to the WATrackApi singleton and hands out one WALoginTrack that lasts
 * as long as this object.
 */
package com.wa.sdk.wa.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

/**
 * Track component of the WINGA platform that forwards each call to WATrackApi.
 */
public class WASdkTrack extends WAITrack {

    private final WALoginTrack mLoginTrack = new WALoginTrack();

    @Override
    public void trackEvent(Context context, WAEvent event) {
        WATrackApi.getInstance().trackEvent(context, event);
    }

    @Override
    public void startHeartBeat(Activity activity) {
        // The heartbeat calls do not use the Activity argument.
        WATrackApi.getInstance().startHeartBeat();
    }

    @Override
    public void stopHeartBeat(Activity activity) {
        WATrackApi.getInstance().stopHeartBeat();
    }

    @Override
    public Object getLoginTrackInstance() {
        return mLoginTrack;
    }
}
