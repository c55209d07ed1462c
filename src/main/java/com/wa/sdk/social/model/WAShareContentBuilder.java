/*
 * Declares the build() step that the content and photo builders implement, each narrowing the
 * Object return type.
 */
package com.wa.sdk.social.model;

public interface WAShareContentBuilder {

    public Object build();
}
