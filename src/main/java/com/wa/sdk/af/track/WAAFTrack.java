/*
 * Plugs AppsFlyer into the SDK's tracking interface. Heartbeat and user-id calls do nothing, and
 * events go to the shared AppsFlyerManager, which applies its own checks. On a Firebase token
 * refresh, the base handler runs first and then the new token goes to AppsFlyer for uninstall
 * tracking, using the application context.
 */
package com.wa.sdk.af.track;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

public class WAAFTrack extends WAITrack {
    @Override
    public void startHeartBeat(Activity activity) {

    }

    @Override
    public void stopHeartBeat(Activity activity) {

    }

    @Override
    public void setUserId(String uid) {

    }

    @Override
    public void trackEvent(Context context, WAEvent waEvent) {
        AppsFlyerManager.getInstance().trackEvent(context, waEvent);
    }

    @Override
    public void onFirebaseTokenRefresed(Context context, String newToken) {
        super.onFirebaseTokenRefresed(context, newToken);
        AppsFlyerLib.getInstance().updateServerUninstallToken(context.getApplicationContext(), newToken);
    }
}
