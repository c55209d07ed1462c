package com.wa.sdk.wa.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.common.WASdkInviteReward;
import com.wa.sdk.wa.track.WATrackApi;
import com.wa.sdk.wa.widget.WebDialog;

import java.util.UUID;

/**
 * Core component of the WINGA platform that forwards each call to this package's singletons.
 */
public class WASdkCore extends WAICore {

    private static final String SP_KEY_CLIENT_ID = "wa_sdk_client_id";

    @Override
    public void initialize(Activity activity) {
        // Client parameters from the back end, then the crash logs left by an earlier run.
        WASdkOnlineParameter.getInstance().initialize(activity.getApplicationContext());
        WACrashHandler.getInstance().initialize(activity);
        // Invite reports that failed in an earlier run are sent again.
        WASdkInviteReward.getInstance().initialize(activity);
        // The WINGA tracker: its startup and session events, and the events cached in an earlier run.
        WATrackApi.getInstance().initialize(activity);
    }

    @Override
    public void onAppCreate(Application app) {
        // Crashes are caught from the application's start.
        WACrashHandler.getInstance().initialize(app);
    }

    @Override
    public void setDebugMode(boolean debug) {
        LogUtil.setDebugMode(debug);
    }

    /**
     * Made once and kept in the wa_sdk_config preferences, so it stays the same across starts.
     */
    @Override
    public synchronized String getClientId(Context context) {
        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        String clientId = sp.getString(SP_KEY_CLIENT_ID, "");
        if (StringUtil.isEmpty(clientId)) {
            clientId = UUID.randomUUID().toString();
            sp.saveString(SP_KEY_CLIENT_ID, clientId);
        }
        return clientId;
    }

    @Override
    public void reportInstallCampaign(Context context) {
        WACampaignHelper.getInstance().reportInstallCampaign(context);
    }

    @Override
    public String getPrivacyUrl(Context context) {
        return WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config")
                .getString(WASdkConstants.PRIVACY_AND_COOKIE_POLICY, "");
    }

    @Override
    public String getPrivacyUpdateTime(Context context) {
        return WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config")
                .getString(WASdkConstants.PRIVACY_AND_COOKIE_POLICY_TIME, "");
    }

    /**
     * Shows the privacy policy page; closing it cancels the callback.
     */
    @Override
    public void showPrivacyUI(Context context, WACallback callback) {
        WebDialog dialog = new WebDialog(context);
        dialog.setCallback(callback);
        dialog.setWeb(context.getString(R.string.privacy_and_cookie_policy), getPrivacyUrl(context));
    }

    @Override
    public void exitGame(Activity activity, WACallback callback) {
        if (callback != null) {
            callback.onSuccess(200, "exit success", null);
        }
    }
}
