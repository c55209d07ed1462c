/*
 * Maps dimension resource names to int identifiers as compile-time constants, covering
 * notification layout sizes, compat button insets and padding, and the SDK's login form, pay form,
 * text size and user manager dimensions. Each name pairs with exactly one number, and no two names
 * in this class share a number. Nothing here computes a size; the measurement itself comes from
 * the resource the identifier points to.
 */
package com.wa.sdk.wa;

/**
 * The class is final and all of its members are static, so it acts only as a holder for the
 * constants.
 */
public final class R$dimen {
    /**
     * The constructor has an empty body, and instances carry no state because every field is
     * static.
     */
    public R$dimen() {
    }

    /**
     * Values are inlined into calling classes at compile time, so renumbering an entry requires
     * recompiling every class that reads it; otherwise that class keeps the old literal, for
     * example 2131099772 for compat_button_inset_horizontal_material.
     */
    public static final int compat_button_inset_horizontal_material = 2131099772;
    public static final int compat_button_inset_vertical_material = 2131099773;
    public static final int compat_button_padding_horizontal_material = 2131099774;
    public static final int compat_button_padding_vertical_material = 2131099775;
    public static final int compat_control_corner_material = 2131099776;
    public static final int notification_action_icon_size = 2131099786;
    public static final int notification_action_text_size = 2131099787;
    public static final int notification_big_circle_margin = 2131099788;
    /**
     * These notification margins, together with notification_right_side_padding_top below, use
     * lower numbers (2131099689 to 2131099693) than the surrounding entries; the names are listed
     * alphabetically, and the numbers need not rise with them.
     */
    public static final int notification_content_margin_start = 2131099691;
    public static final int notification_large_icon_height = 2131099789;
    public static final int notification_large_icon_width = 2131099790;
    public static final int notification_main_column_padding_top = 2131099692;
    public static final int notification_media_narrow_margin = 2131099693;
    public static final int notification_right_icon_size = 2131099791;
    public static final int notification_right_side_padding_top = 2131099689;
    public static final int notification_small_icon_background_padding = 2131099792;
    public static final int notification_small_icon_size_as_large = 2131099793;
    public static final int notification_subtext_size = 2131099794;
    public static final int notification_top_pad = 2131099795;
    public static final int notification_top_pad_large_text = 2131099796;
    /**
     * The entries from here through wa_sdk_textSize_level6 form one unbroken run, from 2131099648
     * to 2131099672, which is 25 names for 25 consecutive numbers.
     */
    public static final int wa_sdk_account_manager_paddingTop = 2131099648;
    public static final int wa_sdk_login_form_grid_horizontalSpacing = 2131099649;
    public static final int wa_sdk_login_form_grid_paddingHorizontal = 2131099650;
    public static final int wa_sdk_login_form_grid_paddingVertical = 2131099651;
    public static final int wa_sdk_login_form_grid_verticalSpacing = 2131099652;
    public static final int wa_sdk_login_form_icon_height = 2131099653;
    public static final int wa_sdk_login_form_minHeight = 2131099654;
    public static final int wa_sdk_login_form_title_iconSize = 2131099655;
    public static final int wa_sdk_login_form_title_paddingHorizontal = 2131099656;
    public static final int wa_sdk_login_form_title_paddingVertical = 2131099657;
    public static final int wa_sdk_pay_form_grid_horizontalSpacing = 2131099658;
    public static final int wa_sdk_pay_form_grid_paddingHorizontal = 2131099659;
    public static final int wa_sdk_pay_form_grid_paddingVertical = 2131099660;
    public static final int wa_sdk_pay_form_grid_verticalSpacing = 2131099661;
    public static final int wa_sdk_pay_form_icon_height = 2131099662;
    public static final int wa_sdk_pay_form_minHeight = 2131099663;
    public static final int wa_sdk_pay_form_title_iconSize = 2131099664;
    public static final int wa_sdk_pay_form_title_paddingHorizontal = 2131099665;
    public static final int wa_sdk_pay_form_title_paddingVertical = 2131099666;
    public static final int wa_sdk_textSize_level1 = 2131099667;
    public static final int wa_sdk_textSize_level2 = 2131099668;
    public static final int wa_sdk_textSize_level3 = 2131099669;
    public static final int wa_sdk_textSize_level4 = 2131099670;
    public static final int wa_sdk_textSize_level5 = 2131099671;
    public static final int wa_sdk_textSize_level6 = 2131099672;
    /**
     * The user manager entries run from 2131099806 to 2131099815, while wa_sdk_logcat_entry_size,
     * declared last, takes 2131099805, the number just before this group.
     */
    public static final int wa_sdk_user_manager_btn_height = 2131099806;
    public static final int wa_sdk_user_manager_btn_marign = 2131099807;
    public static final int wa_sdk_user_manager_btn_padding = 2131099808;
    public static final int wa_sdk_user_manager_textSize_level1 = 2131099809;
    public static final int wa_sdk_user_manager_textSize_level2 = 2131099810;
    public static final int wa_sdk_user_manager_textSize_level3 = 2131099811;
    public static final int wa_sdk_user_manager_textSize_level4 = 2131099812;
    public static final int wa_sdk_user_manager_textSize_level5 = 2131099813;
    public static final int wa_sdk_user_manager_textSize_level6 = 2131099814;
    public static final int wa_sdk_user_manager_title_textSize = 2131099815;
    public static final int wa_sdk_logcat_entry_size = 2131099805;

}
