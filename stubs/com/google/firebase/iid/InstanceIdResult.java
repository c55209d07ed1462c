/*
 * Stand-in for Firebase's InstanceIdResult (Firebase's instance id is not served here): what
 * FirebaseInstanceId.getInstanceId() completes with, the app instance's registration token.
 */
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
