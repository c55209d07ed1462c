/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl (the Facebook SDK can't reach Facebook's
 * servers from here): the CallbackManager, with a callback for each request code; the request
 * codes of the Facebook screens start at 0xfb00.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public enum RequestCodeOffset {
        Login,
        AppInvite;

        public int toRequestCode() {
            return 0xfb00 + ordinal();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    /** Replaces the callback registered before for requestCode. */
    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
