/*
 * Opens the SDK login UI and passes this task to LoginCallback, so the callback can reach the
 * activity.
 */
package com.welneza.robottacticsWINGSDKPlugin;

import com.wa.sdk.user.WAUserProxy;

class LoginTask implements Runnable {
    final WINGSDKNativeActivity activity;

    LoginTask(WINGSDKNativeActivity activity) {
        this.activity = activity;
    }

    public void run() {
        WAUserProxy.loginUI(activity, true, new LoginCallback(this));
    }
}
