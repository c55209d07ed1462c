/*
 * Stand-in for the Unity host's UnityPlayerNativeActivity: a plain Activity, so the plugin's
 * activity can be created and driven without the engine.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
