/*
 * Extends the common WAResult with the platform, the platform user id and the access token of a
 * bind or unbind. The token can only be set here, because this class has no getter for it.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of binding or unbinding a platform account.
 */
public class WABindResult extends WAResult {

    private String platform;
    private String platformUserId;
    private String accessToken;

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

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        // The access token is left out of this text, and the base result's own toString follows
        // the closing brace.
        return "WABindResult{" +
                "platform='" + platform + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                "} " + super.toString();
    }
}
