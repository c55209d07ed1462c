/*
 * Base for shareable content. The nested Builder gathers the fields common to every share type
 * (message, content URI, people IDs, place ID and ref), and the protected constructor copies them
 * once into final fields. Subclass builders extend Builder with their own fields and return the
 * finished object from build().
 */
package com.wa.sdk.social.model;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public abstract class WAShareContent {
    private final String message;
    private final Uri contentUri;
    private final List peopleIds;
    private final String placeId;
    private final String ref;

    /**
     * Reads the builder's package-private fields directly, so a subclass constructor must pass its
     * builder here before copying its own fields.
     */
    protected WAShareContent(WAShareContent.Builder builder) {
        message = builder.message;
        contentUri = builder.contentUri;
        peopleIds = builder.peopleIds;
        placeId = builder.placeId;
        ref = builder.ref;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public Uri getContentUri() {
        return contentUri;
    }

    @Nullable
    public List getPeopleIds() {
        return peopleIds;
    }

    @Nullable
    public String getPlaceId() {
        return placeId;
    }

    @Nullable
    public String getRef() {
        return ref;
    }

    public abstract static class Builder implements WAShareContentBuilder {
        String message;
        Uri contentUri;
        List peopleIds;
        String placeId;
        String ref;

        private Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentUri(@Nullable Uri contentUri) {
            this.contentUri = contentUri;
            return this;
        }

        public Builder setPeopleIds(@Nullable List peopleIds) {
            // Wraps the given list in a read-only view rather than copying it, so later changes
            // the caller makes to its own list still show through; null is stored as null.
            this.peopleIds = peopleIds == null ? null : Collections.unmodifiableList(peopleIds);
            return this;
        }

        public Builder setPlaceId(@Nullable String placeId) {
            this.placeId = placeId;
            return this;
        }

        public Builder setRef(@Nullable String ref) {
            this.ref = ref;
            return this;
        }
    }
}
