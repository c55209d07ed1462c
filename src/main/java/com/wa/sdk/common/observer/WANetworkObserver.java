package com.wa.sdk.common.observer;

import android.net.NetworkInfo;

/**
 * Told by WANetworkManager when the device's connectivity changes.
 */
public interface WANetworkObserver {

    void onNetworkStateChanged(boolean isConnected, NetworkInfo currentNetwork, NetworkInfo availableNetwork);
}
