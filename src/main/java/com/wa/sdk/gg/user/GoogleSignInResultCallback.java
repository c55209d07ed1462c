/*
 * Handles the result of the sign-in screen or sign-in resolution that GoogleLoginManager launches
 * under its pick-account request code. The result becomes either a second startSignIn call with
 * the chosen account or a report to the manager's callback.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.GGSdkConfig;

class GoogleSignInResultCallback implements WACallbackManagerImpl.Callback {

    final GoogleLoginManager manager;

    GoogleSignInResultCallback(GoogleLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {

        // Cleared first so any outcome allows a new resolution; the sign-in result is parsed from
        // the intent before the result code is examined.
        manager.resolving = false;
        GoogleSignInResult signInResult = Auth.GoogleSignInApi.
                getSignInResultFromIntent(data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                // A successful result with an account re-enters startSignIn, which passes the
                // account to GoogleLoginTask when the client is connected.
                if (signInResult != null && signInResult.isSuccess()) {
                    GoogleSignInAccount signInAccount = signInResult.getSignInAccount();
                    if (signInAccount == null) {
                        if (manager.callback != null) {
                            manager.callback.onError(400, "Login failed", null, null);
                            this.manager.disconnectClient();
                        }
                        break;
                    }
                    LogUtil.d(GGSdkConfig.logTag, "Google login idToken received");
                    this.manager.startSignIn(signInAccount);
                } else {
                    if (manager.callback != null) {
                        manager.callback.onError(400, "Login failed", null, null);
                        manager.disconnectClient();
                    }
                }
                break;
            case Activity.RESULT_CANCELED:
                this.manager.disconnectClient();
                if (manager.callback != null) {
                    // A cancel with no parsable result is reported as a cancel; when a result
                    // exists, its status text becomes the message of error 400.
                    if (signInResult == null) {
                        manager.callback.onCancel();
                    } else {
                        LogUtil.e(GGSdkConfig.logTag, "Google Account chooser dialog canceled: " +
                                signInResult.getStatus().toString());
                        manager.callback.onError(400,
                                signInResult.getStatus().toString(), null, null);
                    }
                }
                break;
            default:
                // Any other result code disconnects and reports error 400.
                this.manager.disconnectClient();
                if (manager.callback != null) {
                    manager.callback.onError(400, "GoogleLogin failed with unknown error", null, null);
                }
                break;
        }
        return true;
    }

}
