/*
 * Base type for the "CMN" components that WACommonProxy drives. Every method has an empty or
 * constant default, so a subclass overrides only what it supports and the proxy can call any
 * method on any component. Defaults return false, an empty string or null, which callers see the
 * same way as an absent component.
 */
package com.wa.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.wa.sdk.WAActivityAnalytics;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;

public abstract class WAICommon {

    public void enableLogcat(Activity activity) {
    }

    public void disableLogcat(Activity activity) {
    }

    public void log(String logTag, String logText) {
    }

    public void logEvent(String id, String type, long rewardCoins, String desc) {
    }

    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, WAPermissionCallback callback) {
    }

    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, boolean requestPermission, String title, String desc, WAPermissionCallback callback) {
    }

    /**
     * The default false tells WACommonProxy.onRequestPermissionsResult that the result was not
     * handled.
     */
    public boolean onRequestPermissionsResult(@NonNull Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public void getAppUpdateLink(WACallback callback) {
    }

    public void createInviteRecord(String invitee, String inviteCode, String channel, WACallback callback) {
    }

    public void inviteInstallReward(String invitee, String channel, String inviter, String inviteCode, WACallback callback) {
    }

    /**
     * Obtain the shared preferences key for the invite reward status.
     *
     * @return the shared preferences key
     */
    public String getInviteRewardStatusSPKey(String invitee, String inviteCode) {
        return "";
    }

    public void inviteEventReward(String invitee, String inviteCode, WACallback callback) {
    }

    public void floatView(Activity activity, boolean visible) {
    }

    public void getAnnouncementInfo(Activity activity) {
    }

    /**
     * Null is also what the proxy returns when no component exists, so callers cannot tell the two
     * cases apart.
     */
    public WAActivityAdPage getActivityAdPage(Activity activity, WACallback callback) {
        return null;
    }

    /**
     * The same null default applies here, with the same effect through
     * WACommonProxy.getActivityAnalytics.
     */
    public WAActivityAnalytics getActivityAnalytics(Activity activity) {
        return null;
    }

    /**
     * WACommonProxy calls the lifecycle hooks below on every registered "CMN" component. The
     * onActivityResult hook runs only when WACallbackManager did not consume the result.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy(Activity activity) {
    }

}
