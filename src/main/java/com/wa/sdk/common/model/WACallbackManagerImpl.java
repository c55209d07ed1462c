package com.wa.sdk.common.model;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands activity results to the callback registered for their request code.
 */
public final class WACallbackManagerImpl implements WAICallbackManager {

    /** Request codes of the SDK start here, above the permission codes (100 and up). */
    private static final int REQUEST_CODE_OFFSET = 0xface;

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    /**
     * Returns false when no callback is registered for the request code, or it did not consume the
     * result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = mCallbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public enum RequestCodeOffset {
        ApplicationSettings(0),
        AppInvite(1),
        GoogleLogin(2),
        GoogleLoginError(3),
        GoogleLoginPickAccount(4),
        GoogleIabBilling(5),
        SignInGameServiceError(6),
        DisplayAchievement(7),
        SignInGameServicePickAccount(8),
        AccountManager(9),
        CNUILogin(10),
        GoogleServiceError(11);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return REQUEST_CODE_OFFSET + offset;
        }
    }
}
