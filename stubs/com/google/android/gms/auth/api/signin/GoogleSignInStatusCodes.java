/*
 * Stand-in for Google Play services' GoogleSignInStatusCodes (Play services is not available
 * here): the status code of a sign-in that the user cancelled.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
