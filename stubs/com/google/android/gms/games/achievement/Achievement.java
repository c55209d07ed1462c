/*
 * Stand-in for Google Play Games services' Achievement (play-services-games is not served): one
 * achievement as a load gives it (see AchievementsClient). Its name is its id; it has no
 * description, images or XP.
 */
package com.google.android.gms.games.achievement;

import android.net.Uri;

public final class Achievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String id;
    private final int totalSteps;
    private final int state;
    private final int currentSteps;
    private final long lastUpdatedTimestamp;

    /** An incremental achievement when totalSteps is above 0, a standard one otherwise. */
    public Achievement(String id, int totalSteps, int state, int currentSteps, long lastUpdatedTimestamp) {
        this.id = id;
        this.totalSteps = totalSteps;
        this.state = state;
        this.currentSteps = currentSteps;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return id;
    }

    public String getDescription() {
        return "";
    }

    public int getType() {
        return totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public String getFormattedCurrentSteps() {
        return String.valueOf(currentSteps);
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public String getFormattedTotalSteps() {
        return String.valueOf(totalSteps);
    }

    /** When it was last changed, or -1 when it never was. */
    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public Uri getRevealedImageUri() {
        return null;
    }

    public Uri getUnlockedImageUri() {
        return null;
    }

    public long getXpValue() {
        return 0;
    }
}
