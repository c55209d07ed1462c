/*
 * A plain bean for one bound platform account: the platform name and the user's id on that
 * platform. Both fields stay null until they are set, and toString prints them quoted for logging.
 */
package com.wa.sdk.user.model;

/**
 * A platform account bound to the user.
 */
public class WAAccount {

    private String platform;
    private String platformUserId;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    @Override
    public String toString() {
        return "WAAccount{" +
                "platform='" + platform + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                '}';
    }
}
