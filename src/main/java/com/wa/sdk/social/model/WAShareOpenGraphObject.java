/*
 * Open Graph object built on the shared value container. Its Builder puts "fbsdk:create_object" as
 * true in its constructor, so every new builder holds that entry before any caller values are
 * added.
 */
package com.wa.sdk.social.model;

public final class WAShareOpenGraphObject extends WAShareOpenGraphValueContainer {
    WAShareOpenGraphObject(WAShareOpenGraphObject.Builder builder) {
        super(builder);
    }

    public static final class Builder extends WAShareOpenGraphValueContainer.Builder {
        public Builder() {
            this.putBoolean("fbsdk:create_object", true);
        }

        @Override
        public WAShareOpenGraphObject build() {
            return new WAShareOpenGraphObject(this);
        }
    }
}
