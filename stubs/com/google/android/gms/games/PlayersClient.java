/*
 * Stand-in for Google Play Games services' PlayersClient (play-services-games is not served): the
 * current player is the signed-in account's (see Player).
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** A completed task with the account's player. */
    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player(account));
    }
}
