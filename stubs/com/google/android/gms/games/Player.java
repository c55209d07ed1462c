/*
 * Stand-in for Google Play Games services' Player (play-services-games is not served): the player
 * of a signed-in Google account, made from it: its id, its display name, and its photo as the
 * icon and hi-res image. The stand-in keeps no levels (no level info) and no banners, and the
 * player has played with no one.
 */
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Player {

    private final GoogleSignInAccount account;
    private final long retrievedTimestamp = System.currentTimeMillis();

    Player(GoogleSignInAccount account) {
        this.account = account;
    }

    public String getPlayerId() {
        return account.getId();
    }

    public String getDisplayName() {
        return account.getDisplayName();
    }

    /** Always null: the stand-in keeps no player levels. */
    public PlayerLevelInfo getLevelInfo() {
        return null;
    }

    public Uri getBannerImageLandscapeUri() {
        return null;
    }

    public String getBannerImageLandscapeUrl() {
        return null;
    }

    public Uri getBannerImagePortraitUri() {
        return null;
    }

    public String getBannerImagePortraitUrl() {
        return null;
    }

    public Uri getHiResImageUri() {
        return account.getPhotoUrl();
    }

    public String getHiResImageUrl() {
        return hasHiResImage() ? account.getPhotoUrl().toString() : null;
    }

    public Uri getIconImageUri() {
        return account.getPhotoUrl();
    }

    public String getIconImageUrl() {
        return getHiResImageUrl();
    }

    /** -1: the player has not played with the signed-in player. */
    public long getLastPlayedWithTimestamp() {
        return -1;
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    public boolean hasHiResImage() {
        return account.getPhotoUrl() != null;
    }

    public boolean hasIconImage() {
        return hasHiResImage();
    }
}
