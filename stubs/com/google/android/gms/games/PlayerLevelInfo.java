/*
 * Stand-in for Google Play Games services' PlayerLevelInfo (play-services-games is not served): a
 * player's XP and levels. The stand-in's players have none (Player.getLevelInfo is null).
 */
package com.google.android.gms.games;

public interface PlayerLevelInfo {

    PlayerLevel getCurrentLevel();

    long getCurrentXpTotal();

    long getLastLevelUpTimestamp();

    PlayerLevel getNextLevel();

    boolean isMaxLevel();
}
