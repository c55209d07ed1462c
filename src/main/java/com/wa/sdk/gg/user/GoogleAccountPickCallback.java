/*
 * Handles the activity result registered under GoogleLoginManager's error request code, clearing
 * the manager's resolving flag in every case so a later connection failure can be resolved again.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManagerImpl;

class GoogleAccountPickCallback implements WACallbackManagerImpl.Callback {

    final GoogleLoginManager manager;

    GoogleAccountPickCallback(GoogleLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        // RESULT_OK retries sign-in with no account, which launches the sign-in screen if the
        // client is connected or starts connecting otherwise; RESULT_CANCELED reports a cancel and
        // any other code reports error 400, both after disconnecting the client.
        switch (resultCode) {
            case Activity.RESULT_OK:
                manager.resolving = false;
                this.manager.startSignIn(null);
                break;
            case Activity.RESULT_CANCELED:
                manager.resolving = false;
                this.manager.disconnectClient();
                if (manager.callback != null) {
                    manager.callback.onCancel();
                }
                break;
            default:
                manager.resolving = false;
                this.manager.disconnectClient();
                if (manager.callback != null) {
                    manager.callback.onError(400, "GoogleLogin failed with unknown error",
                            null, null);
                }
                break;
        }
        return true;
    }

}
