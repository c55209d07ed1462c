/*
 * Maps drawable resource names to int identifiers as compile-time constants. The first group
 * covers notification backgrounds and icons, and the second covers SDK images such as logos, back
 * and close icons, selectors for buttons and tabs, shapes for dialogs and backgrounds, and a
 * progress bar drawable. Only the identifiers live here, and the images are looked up through
 * them.
 */
package com.wa.sdk.wa;

/**
 * Every member is static and the class is final, so it serves as a namespace and cannot be
 * extended.
 */
public final class R$drawable {
    /**
     * The no-argument constructor has an empty body; an instance gives no access beyond the static
     * fields.
     */
    public R$drawable() {
    }

    /**
     * As compile-time constants, these values are copied into any class that reads them, so a
     * reader of notification_action_background holds 2130837654 directly and sees a changed number
     * only after it is recompiled.
     */
    public static final int notification_action_background = 2130837654;
    public static final int notification_bg = 2130837655;
    public static final int notification_bg_low = 2130837656;
    public static final int notification_bg_low_normal = 2130837657;
    public static final int notification_bg_low_pressed = 2130837658;
    public static final int notification_bg_normal = 2130837659;
    public static final int notification_bg_normal_pressed = 2130837660;
    public static final int notification_icon_background = 2130837661;
    /**
     * The two notification_template entries (2130837702 and 2130837703) sit outside the run of
     * numbers around them, because the names are listed alphabetically and the numbers need not
     * follow that order.
     */
    public static final int notification_template_icon_bg = 2130837702;
    public static final int notification_template_icon_low_bg = 2130837703;
    public static final int notification_tile_bg = 2130837662;
    public static final int notify_panel_notification_icon_bg = 2130837663;
    /**
     * The SDK drawables from here through wa_web_pay_progress_bar_drawable take the consecutive
     * numbers 2130837668 to 2130837701, one for each of the 34 names.
     */
    public static final int wa_sdk_back = 2130837668;
    public static final int wa_sdk_detail_dialog_bg = 2130837669;
    public static final int wa_sdk_ic_cn_logo = 2130837670;
    public static final int wa_sdk_ic_facebook = 2130837671;
    public static final int wa_sdk_ic_google_plus = 2130837672;
    public static final int wa_sdk_ic_guest = 2130837673;
    public static final int wa_sdk_ic_progress_inverse = 2130837674;
    public static final int wa_sdk_ic_title_back = 2130837675;
    public static final int wa_sdk_login_check_bg = 2130837676;
    public static final int wa_sdk_login_dialog_read_privacy = 2130837677;
    public static final int wa_sdk_logo_ghw = 2130837678;
    public static final int wa_sdk_pay_logo_boacompra = 2130837679;
    public static final int wa_sdk_pay_logo_google = 2130837680;
    public static final int wa_sdk_progress_indeterminate_inverse = 2130837681;
    public static final int wa_sdk_selector_btn_cn_user = 2130837682;
    public static final int wa_sdk_selector_btn_logcat = 2130837683;
    public static final int wa_sdk_selector_btn_logcat_entry = 2130837684;
    public static final int wa_sdk_selector_btn_phone_validate = 2130837685;
    public static final int wa_sdk_selector_button_account_binding = 2130837686;
    public static final int wa_sdk_selector_button_dialog_negative = 2130837687;
    public static final int wa_sdk_selector_button_dialog_positive = 2130837688;
    public static final int wa_sdk_selector_logcat_tab_bg = 2130837689;
    public static final int wa_sdk_selector_login_form_facebook_bg = 2130837690;
    public static final int wa_sdk_selector_login_form_google_bg = 2130837691;
    public static final int wa_sdk_selector_login_form_guest_bg = 2130837692;
    public static final int wa_sdk_shape_bg_bound_account_item = 2130837693;
    public static final int wa_sdk_shape_bg_custom_dialog = 2130837694;
    public static final int wa_sdk_shape_bg_loading_dialog = 2130837695;
    public static final int wa_sdk_shape_default_login_bg = 2130837696;
    public static final int wa_sdk_shape_default_pay_bg = 2130837697;
    public static final int wa_sdk_user_border = 2130837698;
    public static final int wa_web_pay_back = 2130837699;
    public static final int wa_web_pay_close = 2130837700;
    public static final int wa_web_pay_progress_bar_drawable = 2130837701;
}
