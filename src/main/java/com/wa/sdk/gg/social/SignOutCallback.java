/*
 * Watches the result of the achievements screen. The sign-out result code clears the service's
 * cached player and reports -605 to the callback; any other code is ignored.
 */
package com.wa.sdk.gg.social;

import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManagerImpl;

class SignOutCallback implements WACallbackManagerImpl.Callback {
    final GoogleGameService outer;
    final WACallback callback;

    SignOutCallback(GoogleGameService service, WACallback call) {
        outer = service;
        callback = call;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        switch (resultCode) {
            // result code returned when the player signed out from the achievements screen
            case 10001:
                outer.player = null;
                // Relies on showAchievements registering this handler only when a non-null
                // callback was given.
                callback.onError(-605, "Google Game service had been sign out", null, null);
                break;
            default:
                break;
        }
        return false;
    }


}
