/*
 * Handles the first access-token check of an invite. Success opens the invite dialog. Cancel, and
 * most errors, end the flow through the caller's callback. Errors -211, -207 and -204 instead
 * start a Facebook login, and its outcome goes to the helper's login callback.
 */
package com.wa.sdk.fb.social.invite;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class InviteCheckCallback implements WACallback {

    final AppInviteHelper helper;

    InviteCheckCallback(AppInviteHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(int code, String msg, Object arg) {
        handleSuccess(code, msg, (WAResult) arg);
    }

    public void handleSuccess(int code, String msg, WAResult arg) {
        helper.dismissLoadingDialog();
        helper.showInviteDialog();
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
        handleError(code, message, (WAResult) arg, cause);
    }

    public void handleError(int code, String message, WAResult arg, Throwable cause) {
        switch (code) {
            // These codes lead to a Facebook login before retrying
            case -211:
            case -207:
            // The loading dialog stays up during this login. LoginCallback or AfterLoginCallback
            // dismisses it later, whatever the outcome.
            case -204:
                com.wa.sdk.fb.user.FacebookLogin.getInstance()
                        .login(helper.activity, true, helper.loginCallback, null);
                break;
            default:
                helper.dismissLoadingDialog();
                if (helper.callback != null) {
                    // The original code and message pass through unchanged, but the arg and cause
                    // are dropped.
                    helper.callback.onError(code, message, null, null);
                }
                break;
        }
    }
}
