/*
 * Stand-in for Google Play services' sign-in screen (Play services is not available here). No UI:
 * in onCreate it signs in the Google account named by the system property "google.account" (for
 * example -Dgoogle.account=alice) and finishes with RESULT_OK and the account in the result
 * Intent's extras, keeping it as the last signed-in account (GoogleSignIn.getLastSignedInAccount);
 * with the property unset or blank it finishes with RESULT_CANCELED and no data, as a user who
 * backed out of the account picker.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {

    /** The system property naming the account to sign in. */
    public static final String ACCOUNT_PROPERTY = "google.account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = System.getProperty(ACCOUNT_PROPERTY);
        if (name == null || name.trim().isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            GoogleSignInAccount account = GoogleSignInAccount.forName(name.trim());
            GoogleSignIn.setLastSignedInAccount(this, account);
            Intent data = new Intent();
            data.putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, account.toBundle());
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
