/*
 * Base type that every CORE platform component extends. Only initialize and setDebugMode must be
 * implemented; the other hooks default to doing nothing or to returning false or an empty string,
 * so WACoreProxy can call any of them on any core.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;

public abstract class WAICore {

    public abstract void initialize(Activity activity);

    public boolean loadOnlineParameterAndWaite() {
        return false;
    }

    public String getGGAdvertisingId(Context context) {
        return "";
    }

    public String getClientId(Context context) {
        return "";
    }

    public void fetchDeferredAppLinkData(Context context, WACallback callback) {
    }

    public void reportInstallCampaign(Context context) {
    }

    public void destroy(Context context) {
    }

    /**
     * The default never calls the callback.
     */
    public void exitGame(Activity activity, WACallback callback) {
    }

    public void onAppCreate(Application app) {
    }

    public String getPrivacyUpdateTime(Context context){
        return "";
    }

    public String getPrivacyUrl(Context context){
        return "";
    }

    public void showPrivacyUI(Context context, WACallback callback){
    }

    public abstract void setDebugMode(boolean debug);
}
