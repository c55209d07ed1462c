/*
 * After account sign-in, converts the current Play Games player with toWAPlayer and stores it in
 * the service's player field even without a callback. It then passes that same object to the
 * sign-in callback.
 */
package com.wa.sdk.gg.social;

import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;

class PlayerSuccessListener implements OnSuccessListener {
    final SignInResultCallback outer;

    PlayerSuccessListener(SignInResultCallback callback) {
        this.outer = callback;
    }

    @Override
    public void onSuccess(Object o) {
        handlePlayer((Player) o);
    }

    public void handlePlayer(Player player) {
        outer.outer.player = outer.outer.toWAPlayer(player);
        if (outer.callback != null) {
            outer.callback.onSuccess(200, "Sign in google game success", outer.outer.player);
        }
    }
}
