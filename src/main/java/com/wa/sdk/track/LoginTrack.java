/*
 * Forwards login-flow tracking calls to the login tracker supplied by the WINGA tracking
 * component. A single LoginTrack instance is created lazily; each public method resolves the
 * tracker through getWALoginTrack and does nothing when no tracker is available, so callers need
 * no null checks. The resolved tracker is kept in a static field and reused by later calls.
 */
package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.core.WAComponentFactory;

public class LoginTrack {

    private static volatile LoginTrack loginTrack = null;
    private static volatile WAILoginTrack waLoginTrackInstance = null;

	private LoginTrack() {

	}

	/**
	 * Double-checked locking on the class; the volatile field makes the fully built instance
	 * visible to other threads.
	 */
	public static LoginTrack getInstance() {
		if (loginTrack == null) {
			synchronized (LoginTrack.class) {
				if (loginTrack == null) {
					loginTrack = new LoginTrack();
				}
			}
		}
		return loginTrack;
	}

    private WAILoginTrack getWALoginTrack() {
        if (waLoginTrackInstance == null) {
            if (waLoginTrackInstance == null) {
                // When no WINGA tracking component can be made, null is returned and nothing is
                // cached, so the lookup runs again on the next call.
                WAITrack trackImpl = (WAITrack) WAComponentFactory.createComponent("WINGA", "TRA");
                if (trackImpl == null) {
                    return null;
                }
                // The base WAITrack returns null here; in that case the field stays null and is
                // resolved again next time.
                waLoginTrackInstance = (WAILoginTrack) trackImpl.getLoginTrackInstance();
            }
        }
        return waLoginTrackInstance;
    }

	public void ghwInitiatedLoginWay(Context context) {
        WAILoginTrack loginTrack = getWALoginTrack();
        if (loginTrack != null) {
            loginTrack.ghwInitiatedLoginWay(context);
        }
	}


    /**
     * @param loginWay 登录方式
     */
	public void ghwPostLoginWay(Context context, String loginWay) {
        WAILoginTrack loginTrack = getWALoginTrack();
        if (loginTrack != null) {
            loginTrack.ghwPostLoginWay(context, loginWay);
        }
	}


	/**
	 * 	调用三方平台登陆
	 * @param platformName 平台名称
	 */
	public void ghwInitiatedPlatformLogin(Context context, String platformName) {
        WAILoginTrack loginTrack = getWALoginTrack();
        if (loginTrack != null) {
            loginTrack.ghwInitiatedPlatformLogin(context, platformName);
        }
	}

	
	/**
	 *  三方平台登陆返回
	 * @param callType 调用类型
	 * @param platformName 平台名称
	 */
	public void ghwPostThirdPartyLogin(Context context, String callType, String platformName) {
        WAILoginTrack loginTrack = getWALoginTrack();
        if (loginTrack != null) {
            loginTrack.ghwPostThirdPartyLogin(context, callType, platformName);
        }
	}
	

	/**
	 * 微游登陆返回
	 * @param platformName 平台名称
	 */
	public void ghwPostWingLogin(Context context, String platformName) {
        WAILoginTrack loginTrack = getWALoginTrack();
        if (loginTrack != null) {
            loginTrack.ghwPostWingLogin(context, platformName);
        }
	}
}
