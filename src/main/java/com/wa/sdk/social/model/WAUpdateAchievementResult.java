package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of an achievement update: the achievement's id and, for a step change, whether it is
 * unlocked now (null when not told).
 */
public class WAUpdateAchievementResult extends WAResult {
    private String achievementId;
    private Boolean unlocked;

    public WAUpdateAchievementResult(int code, String message) {
        super(code, message);
    }

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }

    @Override
    public String toString() {
        return "WAUpdateAchievementResult{" +
                "achievementId='" + achievementId + '\'' +
                ", unlocked=" + unlocked +
                "} " + super.toString();
    }
}
