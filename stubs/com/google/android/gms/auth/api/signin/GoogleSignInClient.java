/*
 * Stand-in for Google Play services' GoogleSignInClient (Play services is not available here):
 * its sign-in intent starts the stand-in sign-in screen, SignInActivity. Signing out forgets the
 * last signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** An explicit Intent for SignInActivity. */
    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }

    /** A completed, successful task. */
    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(context, null);
        return Tasks.forResult(null);
    }
}
