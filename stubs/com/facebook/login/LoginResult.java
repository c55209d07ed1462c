/*
 * Stand-in for the Facebook SDK's LoginResult (the Facebook SDK can't reach Facebook's servers
 * from here): the access token of a login that succeeded.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
