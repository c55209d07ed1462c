package com.wa.sdk.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wa.sdk.common.observer.WANetworkObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the device's network state and tells the registered observers when it changes.
 * initialized must be called once before the state can be read.
 */
public final class WANetworkManager {

    private static WANetworkManager mInstance = null;

    private final List<WANetworkObserver> mObservers = new ArrayList<>();
    private ConnectivityManager mConnectivityManager;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo current = getCurrentNetwork();
            NetworkInfo available = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            boolean connected = isNetworkConnected();
            List<WANetworkObserver> observers;
            synchronized (mObservers) {
                observers = new ArrayList<>(mObservers);
            }
            for (WANetworkObserver observer : observers) {
                observer.onNetworkStateChanged(connected, current, available);
            }
        }
    };

    private WANetworkManager() {
    }

    public static WANetworkManager getInstance() {
        synchronized (WANetworkManager.class) {
            if (mInstance == null) {
                mInstance = new WANetworkManager();
            }
            return mInstance;
        }
    }

    public synchronized void initialized(Activity activity) {
        if (mConnectivityManager != null) {
            return;
        }
        Context context = activity.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The active network, or null before initialized or when there is none.
     */
    public NetworkInfo getCurrentNetwork() {
        return mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
    }

    public boolean isNetworkConnected() {
        NetworkInfo current = getCurrentNetwork();
        return current != null && current.isConnected();
    }

    public void registerNetworkObserver(WANetworkObserver observer) {
        synchronized (mObservers) {
            if (observer != null && !mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }
}
