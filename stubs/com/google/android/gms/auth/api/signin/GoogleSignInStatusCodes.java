/*
 * Stand-in for Google Play services' GoogleSignInStatusCodes (Play services is not available
 * here): the status code of a sign-in that the user cancelled, and its name.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }

    /** "SIGN_IN_CANCELLED" for that code; any other as "unknown status code: CODE". */
    public static String getStatusCodeString(int statusCode) {
        return statusCode == SIGN_IN_CANCELLED ? "SIGN_IN_CANCELLED" : "unknown status code: " + statusCode;
    }
}
