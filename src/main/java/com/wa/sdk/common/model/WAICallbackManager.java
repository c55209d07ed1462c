package com.wa.sdk.common.model;

import android.content.Intent;

public interface WAICallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);


    public static class Factory {
        /**
         * Creates a new callback manager.
         *
         * @return the callback manager.
         */
        @SuppressWarnings("unused")
        public static WAICallbackManager create() {
            // Each call builds a new instance; WACallbackManager depends on it being a
            // WACallbackManagerImpl.
            return new WACallbackManagerImpl();
        }
    }

}
