/*
 * Stand-in for Google Play services' GoogleSignIn (Play services is not available here): makes the
 * stand-in sign-in client and reads the result of the stand-in sign-in screen (SignInActivity).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    /** The options are not used (see GoogleSignInOptions). */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /**
     * A completed task: successful with the account in data's extras, or failed with an
     * ApiException of status GoogleSignInStatusCodes.SIGN_IN_CANCELLED when data is null or holds
     * no account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : GoogleSignInAccount.fromBundle(data.getBundleExtra(GoogleSignInAccount.EXTRA_ACCOUNT));
        if (account == null) {
            return Tasks.forException(new ApiException(
                    new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        return Tasks.forResult(account);
    }
}
