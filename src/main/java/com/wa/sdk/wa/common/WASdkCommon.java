/*
 * The WINGA platform's common component. Each override passes its arguments on unchanged to one of
 * four helpers. WALogcat handles the in-app log screen and its lines. WAPermissionManager handles
 * runtime permission checks and their results. A fresh WASdkCommonApi fetches the app update link.
 * WASdkInviteReward handles invite records and rewards. No state is kept here, so every result and
 * callback comes from those helpers.
 */
package com.wa.sdk.wa.common;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.wa.common.logcat.WALogcat;

/**
 * Common component of the WINGA platform that forwards each call to this package's singletons.
 */
public class WASdkCommon extends WAICommon {

    @Override
    public void enableLogcat(Activity activity) {
        WALogcat.getInstance().enable(activity);
    }

    @Override
    public void disableLogcat(Activity activity) {
        // The activity is not needed to take the floating entry down, because WALogcat.disable
        // removes it alone.
        WALogcat.getInstance().disable();
    }

    @Override
    public void log(String logTag, String logText) {
        WALogcat.getInstance().log(logTag, logText);
    }

    @Override
    public void logEvent(String id, String type, long rewardCoins, String desc) {
        // WALogcat puts a timestamp first and then joins the id, type, reward coins and
        // description with single spaces.
        WALogcat.getInstance().logEvent(id, type, rewardCoins, desc);
    }

    @Override
    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, WAPermissionCallback callback) {
        WAPermissionManager.getInstance().checkSelfPermission(activity, permission, callback);
    }

    @Override
    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, boolean requestPermission,
                                    String title, String desc, WAPermissionCallback callback) {
        WAPermissionManager.getInstance().checkSelfPermission(activity, permission, requestPermission, title, desc, callback);
    }

    @Override
    public boolean onRequestPermissionsResult(@NonNull Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The boolean is WAPermissionManager's own answer for this request code, passed back
        // unchanged.
        return WAPermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void getAppUpdateLink(WACallback callback) {
        // A new WASdkCommonApi object is made for each request; unlike the other calls here, this
        // one does not use a shared instance.
        WASdkCommonApi.newInstance().getAppUpdateLinkTask(callback);
    }

    @Override
    public void createInviteRecord(String platform, String requestId, String inviteeIds, WACallback callback) {
        WASdkInviteReward.getInstance().createInviteRecord(platform, requestId, inviteeIds, callback);
    }

    @Override
    public void inviteInstallReward(String platform, String platformUserId, String accessToken, String inviteeIds,
                                    WACallback callback) {
        WASdkInviteReward.getInstance().inviteInstallReward(platform, platformUserId, accessToken, inviteeIds, callback);
    }

    @Override
    public String getInviteRewardStatusSPKey(String platform, String platformUserId) {
        return WASdkInviteReward.getInstance().getRewardStatusSPKey(platform, platformUserId);
    }

    @Override
    public void inviteEventReward(String platform, String eventName, WACallback callback) {
        WASdkInviteReward.getInstance().inviteEventReward(platform, eventName, callback);
    }
}
