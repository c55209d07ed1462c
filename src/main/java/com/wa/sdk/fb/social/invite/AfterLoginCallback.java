/*
 * Handles the second access-token check, which runs after a Facebook login made for the invite. On
 * success it opens the invite dialog; on cancel or error it tells the caller's callback. It clears
 * the loading dialog in every case.
 */
package com.wa.sdk.fb.social.invite;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class AfterLoginCallback implements WACallback {

    final LoginCallback outer;

    AfterLoginCallback(LoginCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(int code, String msg, Object arg) {
        handleSuccess(code, msg, (WAResult) arg);
    }

    /**
     * The loading dialog is dismissed before the invite opens, the same order InviteCheckCallback
     * uses for the first check.
     */
    public void handleSuccess(int code, String msg, WAResult arg) {
        outer.helper.dismissLoadingDialog();
        outer.helper.showInviteDialog();
    }

    @Override
    public void onCancel() {
        outer.helper.dismissLoadingDialog();
        if (outer.helper.callback != null) {
            outer.helper.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object arg, Throwable cause) {
        handleError(code, message, (WAResult) arg, cause);
    }

    public void handleError(int code, String message, WAResult arg, Throwable cause) {
        outer.helper.dismissLoadingDialog();
        if (outer.helper.callback != null) {
            // The incoming result and cause are dropped, so only the code and message reach the
            // caller.
            outer.helper.callback.onError(code, message, null, null);
        }
    }
}
