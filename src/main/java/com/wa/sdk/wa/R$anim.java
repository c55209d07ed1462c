/*
 * Holds int identifiers for animation resources as static final constants; each value must match
 * the number the packaged resource table gives that name.
 */
package com.wa.sdk.wa;

public final class R$anim {
    public static final int wa_sdk_anim_in_from_left = 2131034124;
    public static final int wa_sdk_anim_in_from_right = 2131034125;
    public static final int wa_sdk_anim_in_from_top = 2131034126;
    public static final int wa_sdk_anim_none = 2131034127;
    public static final int wa_sdk_anim_out_to_left = 2131034128;
    public static final int wa_sdk_anim_out_to_right = 2131034129;
    public static final int wa_sdk_anim_out_to_top = 2131034130;


}
