/*
 * Handles the result of the sign-in intent. On RESULT_OK it extracts the GoogleSignInAccount and
 * asks the players client for the current player; that task's listeners finish the sign-in
 * callback. Any other result code is logged and reported as a cancel. A failed sign-in surfaces as
 * an ApiException, whose status code becomes its readable name in error 400.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;

class SignInResultCallback implements WACallbackManagerImpl.Callback {
    final GoogleGameService outer;
    final WACallback callback;
    final Activity activity;

    SignInResultCallback(GoogleGameService service, WACallback call, Activity activity) {
        outer = service;
        callback = call;
        this.activity = activity;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // getResult throws ApiException when sign-in failed, and the catch below turns it into
            // the status code name.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // A null account ends here with error 400 and a false return; every other path
                // returns true.
                if (account == null) {
                    LogUtil.e(GGSdkConfig.logTag, "WAGoogleGameService--Payer data is null");
                    if (callback != null) {
                        callback.onError(400, "Sign in google game failed: get google account info failed!", null, null);
                    }
                    return false;
                } else {
                    // Sign-in is reported complete only once the player load succeeds in
                    // PlayerSuccessListener. A failed player load goes to SignInFailureListener
                    // instead.
                    Games.getPlayersClient(activity, account)
                            .getCurrentPlayer()
                            .addOnSuccessListener(new PlayerSuccessListener(this))
                            .addOnFailureListener(new SignInFailureListener(this));
                    return true;
                }
            } catch (ApiException e) {
                if (callback != null) {
                    String statusName = GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode());
                    callback.onError(400, statusName, null, null);
                }
            }
        } else {
            // Every result code other than RESULT_OK, not only RESULT_CANCELED, is treated as a
            // cancel.
            LogUtil.e(GGSdkConfig.logTag, "Sign in google game canceled");
            if (callback != null) {
                callback.onCancel();
            }
        }
        return true;
    }
}
