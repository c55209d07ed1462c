/*
 * Forwards app-invite activity results to the helper's callback manager, which hands them to the
 * callback that the invite dialog registered.
 */
package com.wa.sdk.fb.social.invite;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl.RequestCodeOffset;
import com.wa.sdk.common.model.WACallbackManagerImpl;

class ActivityResultCallback implements WACallbackManagerImpl.Callback {

    final AppInviteHelper helper;

    ActivityResultCallback(AppInviteHelper helper) {
        this.helper = helper;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        // The interface supplies no request code, so the app-invite request code is rebuilt here
        // before forwarding.
        return helper.callbackManager.onActivityResult(
                RequestCodeOffset.AppInvite.toRequestCode(),
                resultCode,
                data);
    }
}
