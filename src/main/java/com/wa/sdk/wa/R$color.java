/*
 * Maps color resource names to int identifiers, one static final constant each, so callers can
 * pass an identifier to resource lookups instead of a bare literal.
 */
package com.wa.sdk.wa;

/**
 * The class is final, so it cannot be subclassed, and every field is static, so no instance is
 * needed to read them.
 */
public final class R$color {
    /**
     * This public no-argument constructor allows an instance to be created, but no field holds
     * instance state.
     */
    public R$color() {
    }

    /**
     * Each field is a compile-time constant, so javac copies its value into every class that reads
     * it: a caller reading notification_action_color_filter compiles to the literal 2131361792,
     * and changing the number here has no effect on that caller until it is recompiled.
     */
    public static final int notification_action_color_filter = 2131361792;
    public static final int notification_icon_bg_color = 2131361866;
    public static final int notification_material_background_media_default_color = 2131361867;
    public static final int primary_text_default_material_dark = 2131361872;
    public static final int ripple_material_light = 2131361877;
    public static final int secondary_text_default_material_dark = 2131361878;
    public static final int secondary_text_default_material_light = 2131361879;
    public static final int wa_sdk_bg_loading_dialog = 2131361889;
    public static final int wa_sdk_button_account_binding_color = 2131361890;
    public static final int wa_sdk_button_account_binding_color2 = 2131361891;
    public static final int wa_sdk_button_account_binding_color3 = 2131361892;
    public static final int wa_sdk_button_dialog_cancel_color = 2131361893;
    public static final int wa_sdk_button_dialog_cancel_color2 = 2131361894;
    public static final int wa_sdk_button_dialog_confirm_color = 2131361895;
    public static final int wa_sdk_button_dialog_confirm_color2 = 2131361896;
    public static final int wa_sdk_color_black_alpha_66 = 2131361897;
    public static final int wa_sdk_color_black_alpha_88 = 2131361898;
    public static final int wa_sdk_color_black_alpha_bb = 2131361899;
    public static final int wa_sdk_color_black_alpha_ee = 2131361900;
    public static final int wa_sdk_color_white = 2131361901;
    public static final int wa_sdk_color_white_alpha_4c = 2131361902;
    public static final int wa_sdk_color_white_alpha_cc = 2131361903;
    /**
     * This value is out of sequence with its neighbours (2131361945 sits between 2131361903 and
     * 2131361904); declaration order carries no meaning, and only the pairing of name and number
     * does.
     */
    public static final int wa_sdk_logcat_tab_text_color = 2131361945;
    public static final int wa_sdk_login_form_anonymous_color = 2131361904;
    public static final int wa_sdk_login_form_anonymous_color2 = 2131361905;
    public static final int wa_sdk_login_form_facebook_color = 2131361906;
    public static final int wa_sdk_login_form_facebook_color2 = 2131361907;
    public static final int wa_sdk_login_form_google_color = 2131361908;
    public static final int wa_sdk_login_form_google_color2 = 2131361909;
    public static final int wa_sdk_user_error_time_textColor = 2131361910;
    public static final int wa_sdk_user_manager_bg = 2131361911;
    public static final int wa_sdk_user_manager_btn_color = 2131361912;
    public static final int wa_sdk_user_manager_btn_disable_color = 2131361913;
    public static final int wa_sdk_user_manager_btn_pressed_color = 2131361914;
    public static final int wa_sdk_user_manager_et_bg_color = 2131361915;
    public static final int wa_sdk_user_manager_et_text_color = 2131361916;
    public static final int wa_sdk_user_manager_text_color = 2131361917;

}
