package com.wa.sdk.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * The push component, looked up under plaf and module "PUSH".
 */
public abstract class WAIPush {

    public abstract void onFirebaseTokenRefresed(Context context, String token);

    public abstract void onMessageReceived(Context context, RemoteMessage message);

    public abstract String getFireabseDeviceToken();
}
