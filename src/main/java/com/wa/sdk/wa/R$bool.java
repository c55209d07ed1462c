/*
 * Holds a single constant: the int identifier of a boolean resource.
 */
package com.wa.sdk.wa;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 2131296256;


}
