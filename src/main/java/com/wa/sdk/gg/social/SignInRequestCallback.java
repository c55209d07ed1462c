/*
 * Handles the result of the Play Services error dialog shown by signIn. RESULT_OK retries by
 * launching the sign-in intent, RESULT_CANCELED becomes onCancel, and any other result code
 * becomes error 400.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManagerImpl;

class SignInRequestCallback implements WACallbackManagerImpl.Callback {
    final GoogleGameService outer;
    final Activity activity;
    final WACallback callback;

    SignInRequestCallback(GoogleGameService service, Activity activity, WACallback call) {
        this.outer = service;
        this.activity = activity;
        this.callback = call;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                // The retry reuses the activity captured when signIn registered this handler. Its
                // outcome then arrives at SignInResultCallback.
                outer.launchSignInIntent(activity);
                break;
            case Activity.RESULT_CANCELED:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            default:
                if (callback != null) {
                    callback.onError(400, "Sign in google game failed with unknown error", null, null);
                }
                break;
        }
        // Returns false for every result code, including after relaunching sign-in.
        return false;
    }
}
