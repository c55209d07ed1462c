/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (the SDK is not served here): it keeps the settings
 * it is given, logs under the tag "AppsFlyer" each event it is asked to track once tracking has
 * started, and sends nothing anywhere.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String appKey;
    private String customerUserId;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDeviceTrackingDisabled(boolean disabled) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void enableUninstallTracking(String senderId) {
    }

    public void setImeiData(String imei) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void startTracking(Application application, String appKey) {
        this.appKey = appKey;
        Log.i(TAG, "startTracking " + appKey + " for " + customerUserId);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (appKey == null) {
            Log.w(TAG, "not started, dropped " + eventName);
            return;
        }
        Log.i(TAG, eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "uninstall token " + token);
    }
}
