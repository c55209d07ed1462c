/*
 * Receives the outcome of the app invite dialog and translates it for the caller. Success becomes
 * code 200. A Facebook error becomes code 400, with the exception's message appended and the
 * exception passed as the cause.
 */
package com.wa.sdk.fb.social.invite;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.AppInviteDialog.Result;

class InviteDialogCallback implements FacebookCallback<Result> {
    final AppInviteHelper helper;

    InviteDialogCallback(AppInviteHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(Result result) {
        handleSuccess(result);
    }

    /**
     * The dialog's Result is not passed on, so the caller learns only that the invite succeeded.
     */
    public void handleSuccess(Result result) {
        if (helper.callback != null) {
            helper.callback.onSuccess(200, "AppInvite success", null);
        }
    }

    @Override
    public void onCancel() {
        if (helper.callback != null) {
            helper.callback.onCancel();
        }
    }

    @Override
    public void onError(FacebookException e) {
        if (helper.callback != null) {
            helper.callback.onError(400,
                    "AppInvite error: " + e.getMessage(),
                    null, e);
        }
    }
}
