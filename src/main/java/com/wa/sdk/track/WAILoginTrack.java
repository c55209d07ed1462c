package com.wa.sdk.track;

import android.content.Context;

/**
 * The login tracker that a TRA component hands out through getLoginTrackInstance; LoginTrack
 * calls it at each step of a login.
 */
public abstract class WAILoginTrack {

    public abstract void ghwInitiatedLoginWay(Context context);

    public abstract void ghwPostLoginWay(Context context, String loginWayCount);

    public abstract void ghwInitiatedPlatformLogin(Context context, String platformName);

    public abstract void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus);

    public abstract void ghwPostWingLogin(Context context, String loginStatus);
}
