/*
 * Stand-in for Firebase's FirebaseInstanceId (Firebase's instance id is not served here, and its
 * token comes from Google's servers): the app instance's registration token. Here the token is the
 * one that the push server (the example, or a test) issues with setToken before handing it to the
 * app's FirebaseMessagingService; until then there is none: getToken() answers null and
 * getInstanceId() fails.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private volatile String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The token that Google's servers issued to this app instance. */
    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        String current = token;
        if (current == null) {
            return Tasks.forException(new IOException("No token issued to this instance yet"));
        }
        return Tasks.forResult(new InstanceIdResult(current));
    }
}
