package com.wa.sdk.push.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.wa.sdk.push.WAIPush;

/**
 * Push component (plaf and module PUSH) that forwards each call to WAPushApi. WAPushApi starts
 * lazily, as confirmOpenedMessage starts it: with the first call that brings a context, after a
 * token refresh (which may run before it) and before a message (whose receipt needs its caches).
 */
public class WAPush extends WAIPush {

    @Override
    public void onFirebaseTokenRefresed(Context context, String token) {
        WAPushApi.getInstance().onDeviceTokenRefresh(context, token);
        WAPushApi.getInstance().init(context);
    }

    @Override
    public void onMessageReceived(Context context, RemoteMessage message) {
        WAPushApi.getInstance().init(context);
        WAPushApi.getInstance().onMessageReceived(context, message);
    }

    @Override
    public String getFireabseDeviceToken() {
        return WAPushApi.getInstance().getDeviceToken();
    }
}
