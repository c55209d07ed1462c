/*
 * Stand-in for the Facebook SDK's FacebookRequestError (the Facebook SDK can't reach Facebook's
 * servers from here): why a Graph API request failed.
 */
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
