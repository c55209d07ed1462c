/*
 * Receives the outcome of the login started after a failed token check. A successful login
 * triggers a second token check, which AfterLoginCallback handles. Cancel or failure dismisses the
 * loading dialog and notifies the caller.
 */
package com.wa.sdk.fb.social.invite;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

class LoginCallback implements WACallback {

    final AppInviteHelper helper;

    LoginCallback(AppInviteHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(int code, String msg, Object arg) {
        handleLoginSuccess(code, msg, (WALoginResult) arg);
    }

    public void handleLoginSuccess(int code, String msg, WALoginResult arg) {
        // The token is checked again instead of showing the dialog directly. A login that still
        // leaves no valid token therefore ends in AfterLoginCallback's error path.
        helper.checkAccessToken(null, new AfterLoginCallback(this));
    }

    @Override
    public void onCancel() {
        helper.dismissLoadingDialog();
        if (helper.callback != null) {
            helper.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object arg, Throwable cause) {
        handleLoginError(code, message, (WALoginResult)arg, cause);
    }

    public void handleLoginError(int code, String message, WALoginResult arg, Throwable cause) {
        helper.dismissLoadingDialog();
        if (helper.callback != null) {
            // Every login failure is reported as -203, whatever the incoming code. A null cause
            // leaves the message ending right after the colon.
            helper.callback.onError(-203,
                    "Login with facebook failed:" + (cause == null ? "" : cause.getMessage()),
                    null, cause);
        }
    }
}
