/*
 * Stand-in for the Facebook SDK's FacebookException (the Facebook SDK can't reach Facebook's
 * servers from here): a login, dialog or Graph API call that failed.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
