/*
 * Holds the Facebook module's manifest meta key, its shared-preferences key, its log tag and the
 * relative server paths for invite rewards.
 */
package com.wa.sdk.fb;

public final class WAFBConstants {

    public static final String META_KEY_TRACK_ENABLE_FACEBOOK = "com.wa.sdk.track.ENABLE_FACEBOOK";

    public static final String SP_KEY_FB_APP_TOKEN = "wa_sdk_fb_app_token";

    /**
     * Not final; it is built from WAFBVersion.SDK_VER when this class initializes.
     */
    public static String TAG = "WASDK_" + WAFBVersion.SDK_VER;

    /* **========================Invite================*/
    public static final String URL_INVITE_REWARD = "/v1/fb_invite_install.do";
    public static final String URL_INVITE_EVENT_REWARD = "/v1/fb_invite_reward.do";
}
