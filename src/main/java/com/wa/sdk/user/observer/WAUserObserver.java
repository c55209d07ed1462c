package com.wa.sdk.user.observer;

import com.wa.sdk.user.model.WALoginResult;

/**
 * Told by WAUserObservable of each login result and logout.
 */
public abstract class WAUserObserver {

    public abstract void onLoginResult(int code, String message, WALoginResult result);

    public abstract void onLogout();
}
