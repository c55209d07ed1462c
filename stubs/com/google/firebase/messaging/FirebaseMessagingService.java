/*
 * Stand-in for Firebase messaging's FirebaseMessagingService (Firebase messaging is not served
 * here, and its tokens and messages come from Google's servers): the service that the push server
 * hands a new registration token (onNewToken) and each data message (onMessageReceived). Here the
 * push server is the example or a test, which calls these on the app's subclass; the base class
 * does nothing with either.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    /** Not bound to: the push server calls the service's methods itself. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
