/*
 * Open Graph action whose type is stored as the "og:type" string entry of its value container. The
 * Builder writes that entry with putString, and getActionType reads it back with getString.
 */
package com.wa.sdk.social.model;

import android.support.annotation.Nullable;

public final class WAShareOpenGraphAction extends WAShareOpenGraphValueContainer {
    WAShareOpenGraphAction(WAShareOpenGraphAction.Builder builder) {
        super(builder);
    }

    @Nullable
    public String getActionType() {
        return this.getString("og:type");
    }

    public static final class Builder extends WAShareOpenGraphValueContainer.Builder {
        private static final String ACTION_TYPE_KEY = "og:type";
        public WAShareOpenGraphAction.Builder setActionType(String actionType) {
            this.putString("og:type", actionType);
            return this;
        }

        @Override
        public WAShareOpenGraphAction build() {
            return new WAShareOpenGraphAction(this);
        }
    }
}
