/*
 * Stand-in for Google Play Games services' PlayerLevel (play-services-games is not served): one
 * level and its XP range (see PlayerLevelInfo).
 */
package com.google.android.gms.games;

public interface PlayerLevel {

    int getLevelNumber();

    long getMaxXp();

    long getMinXp();
}
