/*
 * Stand-in for the Facebook SDK's CallbackManager (the Facebook SDK can't reach Facebook's servers
 * from here): takes the results of the Facebook screens an app started and hands each to the
 * login or dialog callback registered for its request code (see CallbackManagerImpl).
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** True when a callback is registered for requestCode and took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
