/*
 * Stand-in for Google Play services' GoogleSignIn (Play services is not available here): makes the
 * stand-in sign-in client and reads the result of the stand-in sign-in screen (SignInActivity).
 * The account that screen last signed in is kept in the app's SharedPreferences until the client
 * signs out, as Play services keeps it for getLastSignedInAccount.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final String PREFS = "com.google.android.gms.signin";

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

    /** The account that SignInActivity last signed in, or null when none is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Bundle b = new Bundle();
        for (String key : prefs.getAll().keySet()) {
            b.putString(key, prefs.getString(key, null));
        }
        return GoogleSignInAccount.fromBundle(b);
    }

    /** Keeps account as the last signed-in one; null forgets it (a sign-out). */
    static void setLastSignedInAccount(Context context, GoogleSignInAccount account) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
        if (account != null) {
            Bundle b = account.toBundle();
            for (String key : b.keySet()) {
                editor.putString(key, b.getString(key));
            }
        }
        editor.apply();
    }
}
