/*
 * Receives the sign-in activity result for GoogleLogin and carries the state of one login call
 * (relogin flag, caller callback, activity and extra) to the listeners of the sign-in task.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.track.LoginTrack;

class SignInResultCallback implements WACallbackManagerImpl.Callback {

    final GoogleLogin outerLogin;
    final boolean isRelogin;
    final WACallback callback;
    final Activity activity;
    final String extraParam;

    SignInResultCallback(GoogleLogin login, boolean isRelogin, WACallback callback, Activity activity,
                         String extra) {
        this.outerLogin = login;
        this.isRelogin = isRelogin;
        this.callback = callback;
        this.activity = activity;
        this.extraParam = extra;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        // Only RESULT_OK reads the account task; its success and failure listeners finish the
        // login asynchronously.
        if (resultCode == Activity.RESULT_OK) {
            Task task = GoogleSignIn.getSignedInAccountFromIntent(data);
            task.addOnSuccessListener(new SignInSuccessListener(this))
                    .addOnFailureListener(new SignInFailureListener(this));
        } else {
            // Any other code counts as a cancel: it is tracked as -100, even on relogin, and
            // reported through onCancel.
            LoginTrack.getInstance().ghwPostThirdPartyLogin(this.activity, "GOOGLE", "-100");
            LogUtil.e(GGSdkConfig.logTag, "Login canceled");
            if (this.callback != null) {
                this.callback.onCancel();
            }
        }

        return true;
    }

}
