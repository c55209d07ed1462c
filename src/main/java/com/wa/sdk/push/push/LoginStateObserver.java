/*
 * Mirrors the user's login state into the push API's loggedIn flag. A login with result code 200
 * sets the flag from whether a result object came back, and a logout clears it.
 */
package com.wa.sdk.push.push;

import android.support.annotation.Nullable;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.push.PushLogTag;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

class LoginStateObserver extends WAUserObserver {
    final WAPushApi pushApi;

    LoginStateObserver(WAPushApi pushApi) {
        this.pushApi = pushApi;
    }

    @Override
    public void onLoginResult(int resultCode, String msg, @Nullable WALoginResult result) {
        // Failed logins return here and leave loggedIn at its previous value.
        if (200 != resultCode) {
            return;
        }
        LogUtil.d(PushLogTag.LOG_TAG, "WAPushApi----onLoginSuccess");
        pushApi.loggedIn = (null != result);
        if (!pushApi.initialized) {
        }
    }

    @Override
    public void onLogout() {
        LogUtil.d(PushLogTag.LOG_TAG, "WAPushApi--onLogout");
        pushApi.loggedIn = false;
    }
}
