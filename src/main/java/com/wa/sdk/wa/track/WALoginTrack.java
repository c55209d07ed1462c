/*
 * Reports each login-flow step as a WAEvent with a fixed default event name and its arguments as
 * event values, then tracks it at once with the given context. Each method builds a fresh event
 * and map, so calls share no state.
 */
package com.wa.sdk.wa.track;

import android.content.Context;

import com.wa.sdk.track.WAILoginTrack;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

public class WALoginTrack extends WAILoginTrack {
    @Override
    public void ghwInitiatedLoginWay(Context context) {
        // Has no values; the event name alone records that the login choice was started.
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_login_way").build().track(context);
    }

    @Override
    public void ghwPostLoginWay(Context context, String loginWayCount) {
        Map<String, Object> values = new HashMap<>();
        // Argument keys match the parameter names; HashMap accepts a null argument as a value.
        values.put("loginWayCount", loginWayCount);
        new WAEvent.Builder().setDefaultEventName("ghw_post_login_way").setDefaultEventValues(values).build().track(context);
    }

    @Override
    public void ghwInitiatedPlatformLogin(Context context, String platformName) {
        Map<String, Object> values = new HashMap<>();
        values.put("platformName", platformName);
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_platform_login").setDefaultEventValues(values).build().track(context);
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus) {
        Map<String, Object> values = new HashMap<>();
        values.put("platformName", platformName);
        // Platform and status go in the same event, so both fields arrive together for one
        // third-party login attempt.
        values.put("loginStatus", loginStatus);
        new WAEvent.Builder().setDefaultEventName("ghw_post_third_party_login").setDefaultEventValues(values).build().track(context);
    }

    @Override
    public void ghwPostWingLogin(Context context, String loginStatus) {
        Map<String, Object> values = new HashMap<>();
        values.put("loginStatus", loginStatus);
        new WAEvent.Builder().setDefaultEventName("ghw_post_wing_login").setDefaultEventValues(values).build().track(context);
    }
}
