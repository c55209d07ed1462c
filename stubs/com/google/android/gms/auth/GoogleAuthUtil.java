/*
 * Stand-in for Google Play services' GoogleAuthUtil (Play services is not available here): looks
 * up a Google account's id from its account name (the email), made the same way as the id of the
 * account that the stand-in sign-in screen signs in, so both agree.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /** Throws GoogleAuthException when accountName is null or blank. */
    public static String getAccountId(Context context, String accountName)
            throws GoogleAuthException, IOException {
        if (accountName == null || accountName.trim().isEmpty()) {
            throw new GoogleAuthException("No account name");
        }
        String email = accountName.trim();
        // Same formula as GoogleSignInAccount.forName.
        return Long.toString(100000000000L
                + (email.toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL));
    }
}
