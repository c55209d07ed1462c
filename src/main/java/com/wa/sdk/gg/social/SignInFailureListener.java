/*
 * Reports a failure to load the current player after account sign-in as error 400, through the
 * callback held by the owning SignInResultCallback.
 */
package com.wa.sdk.gg.social;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class SignInFailureListener implements OnFailureListener {
    final SignInResultCallback outer;

    SignInFailureListener(SignInResultCallback callback) {
        this.outer = callback;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        if (outer.callback != null) {
            outer.callback.onError(400, "Sigin Google Game failure: " + exception.getMessage(), null, exception);
        }
    }
}
