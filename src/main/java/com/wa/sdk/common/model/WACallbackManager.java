/*
 * Keeps one process-wide instance that wraps a manager created by WAICallbackManager.Factory,
 * registers per-request-code callbacks on it and forwards activity results to it.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

public class WACallbackManager {
    private static WACallbackManager mInstance = null;
    private final WAICallbackManager mCallbackManager;

    /**
     * Synchronizing on the class means concurrent first calls still create only one instance.
     */
    public static WACallbackManager getInstance() {
        synchronized (WACallbackManager.class) {
            if (mInstance == null)
                mInstance = new WACallbackManager();
            return mInstance;
        }
    }

    private WACallbackManager() {
        mCallbackManager = WAICallbackManager.Factory.create();
    }

    /**
     * Registration needs the concrete WACallbackManagerImpl; any other manager type raises
     * IllegalStateException.
     */
    public void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback callback) {
        if (mCallbackManager instanceof WACallbackManagerImpl) {
            ((WACallbackManagerImpl) mCallbackManager).registerCallback(requestCode, callback);
        } else {
            throw new IllegalStateException("Unexpected CallbackManager, please use the provided Factory.");
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
