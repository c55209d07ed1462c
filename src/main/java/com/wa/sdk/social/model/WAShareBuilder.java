package com.wa.sdk.social.model;

/**
 * Builders implement this. The result type is Object, so callers cast to the concrete share type.
 */
public interface WAShareBuilder {
    /**
     * Build WAShare.
     * @return A share content from Builder.
     */
    public Object build();
}
