/*
 * Stand-in for Google Play services' GoogleAuthException (Play services is not available here): an
 * account lookup that failed.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
