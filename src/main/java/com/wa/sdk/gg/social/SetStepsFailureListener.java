/*
 * Reports a failed setStepsImmediate task to the caller's callback as error 400, passing the
 * exception message and the exception itself. When no callback was given, the failure is dropped.
 */
package com.wa.sdk.gg.social;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.wa.sdk.common.model.WACallback;

class SetStepsFailureListener implements OnFailureListener {
    final GoogleGameService outer;
    final WACallback callback;

    SetStepsFailureListener(GoogleGameService service, WACallback callback) {
        this.outer = service;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        if (callback != null) {
            callback.onError(400,
                    "Set achievement step failure: " + exception.getMessage(),
                    null, exception);
        }
    }
}
