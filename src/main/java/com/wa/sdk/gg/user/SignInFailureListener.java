/*
 * Reports a failed Google sign-in task to the login caller as error 400 carrying the exception's
 * message, first logging a -1 third-party login result unless this is a relogin.
 */
package com.wa.sdk.gg.user;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.wa.sdk.track.LoginTrack;

class SignInFailureListener implements OnFailureListener {

    final SignInResultCallback outerListener;

    SignInFailureListener(SignInResultCallback listener) {
        this.outerListener = listener;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        if (!outerListener.isRelogin) {
            LoginTrack.getInstance().ghwPostThirdPartyLogin(this.outerListener.activity,
                    "GOOGLE", "-1");
        }

        if (this.outerListener.callback != null) {
            this.outerListener.callback.onError(400, exception.getMessage(),
                    null, null);
        }
    }

}
