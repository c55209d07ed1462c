/*
 * Relays the cancellation of a Google Play services error dialog to the login caller as a cancel,
 * and does nothing when no callback was given.
 */
package com.wa.sdk.gg.user;

import android.content.DialogInterface;

import com.wa.sdk.common.model.WACallback;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final GoogleLogin outerLogin;
    final WACallback callback;

    DialogCancelListener(GoogleLogin outerLogin, WACallback callback) {
        this.outerLogin = outerLogin;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.callback != null) {
            this.callback.onCancel();
        }
    }

}
