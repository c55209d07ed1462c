/*
 * Reports steps of the login flow as tracking events. Each override builds a WAEvent with a fixed
 * default name. For all but ghwInitiatedLoginWay, the event also gets a HashMap holding the string
 * arguments under fixed keys. Each override then calls track on the built event with the given
 * context.
 */
package com.wa.sdk.wa.track;

import android.content.Context;

import com.wa.sdk.track.WAILoginTrack;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

public class LoginTrackImpl extends WAILoginTrack {
    @Override
    public void ghwInitiatedLoginWay(Context context) {
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_login_way")
                .build().track(context);
    }

    @Override
    public void ghwPostLoginWay(Context context, String loginWayCount) {
        // loginWayCount is stored as the given String without parsing, and HashMap keeps a null
        // argument as a null value.
        Map events = new HashMap();
        events.put("loginWayCount", loginWayCount);
        new WAEvent.Builder().setDefaultEventName("ghw_post_login_way")
                .setDefaultEventValues(events).build().track(context);
    }

    @Override
    public void ghwInitiatedPlatformLogin(Context context, String platformName) {
        Map events = new HashMap();
        events.put("platformName", platformName);
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_platform_login")
                .setDefaultEventValues(events).build().track(context);
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus) {
        // Both arguments share one map, so the event carries the platform and the outcome
        // together.
        Map events = new HashMap();
        events.put("platformName", platformName);
        events.put("loginStatus", loginStatus);
        new WAEvent.Builder().setDefaultEventName("ghw_post_third_party_login")
                .setDefaultEventValues(events).build().track(context);
    }

    @Override
    public void ghwPostWingLogin(Context context, String loginStatus) {
        Map events = new HashMap();
        events.put("loginStatus", loginStatus);
        new WAEvent.Builder().setDefaultEventName("ghw_post_wing_login")
                .setDefaultEventValues(events).build().track(context);
    }
}
