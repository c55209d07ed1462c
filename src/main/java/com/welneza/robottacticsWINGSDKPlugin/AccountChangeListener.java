package com.welneza.robottacticsWINGSDKPlugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;

/**
 Listens for account changed events from the WA SDK.
 Forwards login account changes to the Unity code layer.
 */
class AccountChangeListener implements WAAccountCallback {
    /**
     * Owning activity; only its isTestUnityProj flag is read here.
     */
    final WINGSDKNativeActivity activity;
    AccountChangeListener(WINGSDKNativeActivity activity) { this.activity=activity; }

    @Override
    public void onLoginAccountChanged(WALoginResult waLoginResult) {
        Log.d("WINGSDK", "onLoginAccountChanged");
        // waLoginResult must be non-null, since toString() is called on it.
        Log.d("WINGSDK", "waLoginResult: " + waLoginResult.toString());
        // The Unity target depends on the project: test builds message "Main Camera" and the game
        // messages "GameMain", each with the argument "1".
        if (!activity.isTestUnityProj) {
            UnityPlayer.UnitySendMessage("GameMain", "HandleWINGAccountManagementChangeAcct", "1");
        } else {
            UnityPlayer.UnitySendMessage("Main Camera", "HandleAccountManagementChangeAcct", "1");
        } // end if-else isTestUnityProject
    } // end onLoginAccountChanged()

    /**
     * Bind changes are only logged and never reach Unity.
     */
    @Override
    public void onBoundAccountChanged(boolean b, WABindResult waBindResult) {
        Log.d("WINGSDK", "onLoginAccountChanged");
        Log.d("WINGSDK", "b: " + b);
        Log.d("WINGSDK", "waBindResult: " + waBindResult.toString());
    } // end onBoundAccountChanged()
} // end class AccountChangeListener
