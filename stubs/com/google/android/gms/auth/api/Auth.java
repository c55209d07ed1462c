/*
 * Stand-in for Google Play services' Auth (Play services is not available here): the sign-in API
 * that a GoogleApiClient is built with, and the GoogleApiClient side of sign-in. Its sign-in intent
 * starts the stand-in sign-in screen (SignInActivity), and its results are read the way
 * GoogleSignIn.getSignedInAccountFromIntent reads them.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API =
            new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInActivity.class);
        }

        /**
         * Null when data is null; otherwise a successful result with the account in data's extras,
         * or a failed one with the status code GoogleSignInStatusCodes.SIGN_IN_CANCELLED.
         */
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            // The task is already complete, so one of the listeners runs before this returns.
            final GoogleSignInResult[] result = new GoogleSignInResult[1];
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                        @Override
                        public void onSuccess(GoogleSignInAccount account) {
                            result[0] = new GoogleSignInResult(account, new Status(0));
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            result[0] = new GoogleSignInResult(null,
                                    new Status(((ApiException) e).getStatusCode()));
                        }
                    });
            return result[0];
        }
    };

    private Auth() {
    }
}
