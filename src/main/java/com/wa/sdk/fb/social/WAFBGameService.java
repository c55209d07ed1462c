package com.wa.sdk.fb.social;

import android.app.Activity;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.fb.FacebookBase;
import com.wa.sdk.user.model.WALoginResult;

import java.util.Collection;

/**
 * Base of the Facebook game services: the action waiting for a login or a permission, and the
 * login hooks that a subclass answers it in.
 */
abstract class WAFBGameService extends FacebookBase {

    enum PendingAction {
        QUERY_FRIENDS,
        QUERY_INVITABLE_FRIENDS
    }

    PendingAction pendingAction;
    WASharedPrefHelper sharedPrefHelper;
    Activity activity;

    /**
     * Hands the answer of a Facebook login (FacebookLogin, with this as callback) to the hooks.
     */
    final WACallback loginCallback = new WACallback<WALoginResult>() {
        @Override
        public void onSuccess(int code, String message, WALoginResult result) {
            onLoginSuccess(code, message, result);
        }

        @Override
        public void onCancel() {
            onCancelled();
        }

        @Override
        public void onError(int code, String message, WALoginResult result, Throwable err) {
            onLoginError(code, message, result, err);
        }
    };

    protected abstract void onLoginSuccess(int requestCode, String extra, WALoginResult loginResult);

    protected abstract void onCancelled();

    protected abstract void onLoginError(int requestCode, String msg, WALoginResult result, Throwable tr);

    /**
     * Success when the logged-in Facebook user granted the permissions (null names none); else
     * -207 (not logged in) or -204 (not granted), for the callback to ask for them by a login.
     */
    void requestPermissions(Collection<String> permissions, WACallback callback) {
        checkAccessToken(permissions, callback);
    }
}
