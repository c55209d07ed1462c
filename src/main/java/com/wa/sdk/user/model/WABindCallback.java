package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WACallback;

/**
 * Define a callback for handling account login and binding events.
 *
 */
public interface WABindCallback extends WACallback<WABindResult> {

    /**
     * Callback will be invoked when logging in an account.
     *
     * @param platform  the platform that is logining.
     */
    void onLoginAccount(String platform);

    /**
     * Callback will be invoked when binding an account.
     *
     * @param platform the platform that is binding
     * @param scenes the scenes of binding description
     */
    void onBindingAccount(String platform, String scenes);
}
