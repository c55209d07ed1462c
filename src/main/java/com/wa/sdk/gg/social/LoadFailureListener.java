/*
 * Reports a failed achievements load task to the caller's callback as error 400, passing the
 * exception and its message. With no callback, nothing happens.
 */
package com.wa.sdk.gg.social;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.wa.sdk.common.model.WACallback;

class LoadFailureListener implements OnFailureListener {
    final GoogleGameService outer;
    final WACallback callback;

    LoadFailureListener(GoogleGameService service, WACallback call) {
        this.outer = service;
        this.callback = call;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        if (callback != null) {
            callback.onError(400, "reveal achievement failure: " + exception.getMessage(), null, exception);
        }
    }
}
