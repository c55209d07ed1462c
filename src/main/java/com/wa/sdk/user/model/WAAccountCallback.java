package com.wa.sdk.user.model;

/**
 * Told of changes made on the account screen: the logged-in account, or a binding.
 */
public interface WAAccountCallback {

    void onLoginAccountChanged(WALoginResult result);

    void onBoundAccountChanged(boolean settingMain, WABindResult result);
}
