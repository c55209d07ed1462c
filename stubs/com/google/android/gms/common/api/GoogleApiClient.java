/*
 * Stand-in for Google Play services' GoogleApiClient (Play services is not available here). With
 * nothing to connect to, connect() succeeds at once: the client is connected and each registered
 * ConnectionCallbacks gets onConnected(null) before connect() returns. The stand-in keeps no
 * default account (the sign-in screen, SignInActivity, picks the account each time), so
 * clearDefaultAccountAndReconnect() just disconnects and connects again.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        /** Accepted and never called: the stand-in's connection cannot fail. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** The options are accepted and not used: the stand-in behaves the same for any. */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context);
            for (ConnectionCallbacks c : callbacks) {
                client.registerConnectionCallbacks(c);
            }
            return client;
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    /** The context the client was built with (the stand-in's sign-in intent is made from it). */
    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
            c.onConnected(null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** Always false: connect() completes before it returns. */
    public boolean isConnecting() {
        return false;
    }

    /** Registering the same callbacks twice keeps one registration. */
    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        if (!this.callbacks.contains(callbacks)) {
            this.callbacks.add(callbacks);
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        this.callbacks.remove(callbacks);
    }

    public void clearDefaultAccountAndReconnect() {
        connected = false;
        connect();
    }
}
