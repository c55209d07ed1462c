/*
 * Stand-in for the Unity host's UnityPlayer (the engine is not rebuilt here). It only logs each
 * message the plugin sends to the game, under the tag "Unity", so a run shows the replies.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
