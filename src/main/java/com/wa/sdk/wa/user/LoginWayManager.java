/*
 * Keeps one shared login manager that starts SDK login and caches the login ways the server
 * offers. The first init fires a tracking event and a background LoginWayQueryTask, and that task
 * hands its parsed items back through storeLoginWays. storeLoginWays fills the platform-keyed map
 * that getLoginWays and hasLoginWay read. login refuses to run before init, picks GUEST or APPSELF
 * from the extra JSON, and passes the outcome to the inherited doLogin.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.SdkLogTags;
import com.wa.sdk.wa.user.LoginWayItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWayManager extends BaseLoginManager {
    private static LoginWayManager instance = null;
    private LoginWayQueryTask loginWayTask = null;
    /**
     * Keyed by platform, so when a list repeats a platform the later item wins; within this class
     * it is written only by storeLoginWays, which the query task calls from its result handler.
     */
    private final Map<String, LoginWayItem> loginWays = new HashMap<>();

    public static LoginWayManager getInstance() {
        synchronized (LoginWayManager.class) {
            if (null == instance) {
                instance = new LoginWayManager();
            }
            return instance;
        }
    }

    private LoginWayManager() {
    }

    @Override
    public void init(Context context) {
        // Only an init made while initialized is still false tracks the event and starts a fetch
        // with no callback; the inherited init runs on every call.
        if (!initialized) {
            new WAEvent.Builder().setDefaultEventName("ghw_initiated_login_way").build().track(context);
            fetchLoginWays(null);
        }
        super.init(context);
    }

    public void login(Activity activity, WACallback callback, String extra) {
        if (!initialized) {
            LogUtil.e(SdkLogTags.TAG, "WASdkUser--Sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }

        prepareLogin(activity);

        String platform = "GUEST";
        String puserId = "";
        String accessToken = "";

        // Example: extra {"appSelfLogin":true,"puserId":"u1","accessToken":"t1","extInfo":"x"}
        // calls doLogin with APPSELF, u1, t1 and "x". Without appSelfLogin true, or on malformed
        // JSON, platform stays GUEST and extra is passed on unchanged.
        if (!StringUtil.isEmpty(extra)) {
            try {
                JSONObject extJson = new JSONObject(extra);
                boolean appSelfLogin = extJson.optBoolean("appSelfLogin");
                if (appSelfLogin) {
                    platform = "APPSELF";
                    puserId = extJson.optString("puserId");
                    accessToken = extJson.optString("accessToken");
                    extra = extJson.optString("extInfo");
                }
            } catch (JSONException e) {
                LogUtil.e(SdkLogTags.TAG, "" + LogUtil.getStackTrace(e));
            }
        }

        // 上报事件
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(activity, platform);

        doLogin(platform, puserId, accessToken, callback, extra);
    }

    public void cancelLogin() {
        if (sessionStore != null) {
            sessionStore.clear();
        }
    }

    public void fetchLoginWays(WACallback callback) {
        // A fetch still running is cancelled so that only the newest task goes on to store its
        // list; the cancelled task reports onCancel to its own callback.
        if (null != loginWayTask && !loginWayTask.isCancelled()) {
            loginWayTask.cancel(true);
        }

        loginWayTask = new LoginWayQueryTask(this, callback);
        loginWayTask.execute();
    }

    public Collection<LoginWayItem> getLoginWays() {
        // Returns the HashMap's live values view, in no set order, so it reflects later stores.
        return loginWays.values();
    }

    public boolean hasLoginWay(String platform) {
        return loginWays.containsKey(platform);
    }

    void storeLoginWays(Collection<LoginWayItem> lwList) {
        // A null list keeps the previous cache; any non-null list, even an empty one, replaces it
        // whole.
        if (lwList == null) {
            return;
        }

        loginWays.clear();
        for (LoginWayItem lwItem : lwList) {
            loginWays.put(lwItem.getPlatform(), lwItem);
        }
    }
}
