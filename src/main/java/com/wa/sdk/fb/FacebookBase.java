package com.wa.sdk.fb;

import android.app.Activity;
import android.content.DialogInterface;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.Collection;

/**
 * Base of the Facebook flows: the loading dialog they show, the Facebook CallbackManager their
 * dialogs report to, and the check of the current Facebook access token.
 */
public class FacebookBase {

    public final CallbackManager callbackManager = CallbackManager.Factory.create();
    private LoadingDialog loadingDialog;

    /**
     * Reuses a loading dialog that is already showing. It can be cancelled only when a cancel
     * listener is given.
     */
    public void showLoadingDialog(Activity activity, String content, DialogInterface.OnCancelListener cancelListener) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(activity, content, cancelListener != null, true,
                    cancelListener);
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Success (200, no data) when a Facebook user is logged in and its token holds every permission
     * named (null names none); -207 when no one is logged in, -204 when a permission is missing.
     */
    public void checkAccessToken(Collection<String> permissions, WACallback callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            callback.onError(WACallback.CODE_NOT_LOGIN_WITH_PLATFORM, "Not login with facebook yet", null, null);
        } else if (permissions != null && !accessToken.getPermissions().containsAll(permissions)) {
            callback.onError(WACallback.CODE_NO_PERMISSION, "Facebook permissions not granted: " + permissions,
                    null, null);
        } else {
            callback.onSuccess(WACallback.CODE_SUCCESS, "Facebook access token valid", null);
        }
    }

    /**
     * The callers have no activity to show the login screen on, so this only checks the token as
     * checkAccessToken does: a player not logged in to Facebook gets -207.
     */
    public void ensureLogin(Collection<String> permissions, WACallback callback) {
        checkAccessToken(permissions, callback);
    }
}
