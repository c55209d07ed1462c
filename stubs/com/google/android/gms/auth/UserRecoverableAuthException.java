/*
 * Stand-in for Google Play services' UserRecoverableAuthException (Play services is not available
 * here): an account lookup that failed in a way the user can fix on the screen its intent starts.
 * The stand-in never throws it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The intent to start, or null when there is none. */
    public Intent getIntent() {
        return intent;
    }
}
