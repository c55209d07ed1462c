/*
 * Handles the result of the Google Play services error dialog that GoogleLogin shows under its
 * error request code, using the activity and caller callback captured when login started.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManagerImpl;

class GoogleErrorResultCallback implements WACallbackManagerImpl.Callback {

    final Activity activity;
    final GoogleLogin outerLogin;
    final WACallback callback;

    GoogleErrorResultCallback(GoogleLogin login, Activity activity, WACallback callback) {
        this.outerLogin = login;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        // After the user resolves the problem (RESULT_OK), availability is checked again and
        // sign-in restarts; cancel or any other code signs the client out and reports a cancel or
        // error 400 to the caller.
        switch (resultCode) {
            case Activity.RESULT_OK:
                outerLogin.startGoogleSignIn(this.activity,this.callback);
                break;
            case Activity.RESULT_CANCELED:
                this.outerLogin.signOutClient();
                if (this.callback != null) {
                    this.callback.onCancel();
                }
                break;
            default:
                this.outerLogin.signOutClient();
                if (this.callback != null) {
                    this.callback.onError(400, "GoogleLogin failed with unknown error", null, null);
                }
        }

        return true;
    }

}
