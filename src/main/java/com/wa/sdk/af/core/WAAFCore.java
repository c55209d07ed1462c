package com.wa.sdk.af.core;

import android.app.Activity;

import com.wa.sdk.af.track.AppsFlyerManager;
import com.wa.sdk.core.WAICore;

/**
 * Core component for the AppsFlyer channel: starts AppsFlyer with the SDK and sets its debug log.
 */
public class WAAFCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        AppsFlyerManager.getInstance().initialize(activity);
    }

    @Override
    public void setDebugMode(boolean debug) {
        AppsFlyerManager.getInstance().setDebugLog(debug);
    }
}
