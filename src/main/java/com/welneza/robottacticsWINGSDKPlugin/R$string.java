/*
 * Maps each string resource name to a fixed int id that Android lookups such as
 * Resources.getString(int) accept, so code can name a string by field instead of by a bare number.
 * The class holds only public static final int constants, with no behaviour and no mutable state,
 * so no call order applies. Every id shares the upper bits 0x7f07. In the Android resource id
 * layout, 0x7f is the app package, 0x07 is the resource type, and the low 16 bits are the entry
 * index. Fields are sorted by name, while their entry indexes follow a separate order.
 */
package com.welneza.robottacticsWINGSDKPlugin;

/** Declaration of all resources strings. */
public final class R$string {
  /**
   * Entry index 0x003d is 61, so getString(R$string.a_privacy_reminder) passes 0x7f07003d and the
   * platform returns the text stored at that entry for the current configuration. The field is a
   * Java constant variable, so each class that references it copies the number in when it is
   * compiled. If the value changes, those classes keep the old number until they are rebuilt.
   */
  public static final int a_privacy_reminder = 0x7f07003d;
  /**
   * 0x7f070000 is the lowest id in this class, entry index zero. The abc_ entries above the font
   * family group run without a break from 0x0000 to 0x0007.
   */
  public static final int abc_action_bar_home_description = 0x7f070000;
  public static final int abc_action_bar_up_description = 0x7f070001;
  public static final int abc_action_menu_overflow_description = 0x7f070002;
  public static final int abc_action_mode_done = 0x7f070003;
  public static final int abc_activity_chooser_view_see_all = 0x7f070004;
  public static final int abc_activitychooserview_choose_application = 0x7f070005;
  public static final int abc_capital_off = 0x7f070006;
  public static final int abc_capital_on = 0x7f070007;
  /**
   * Alphabetical listing breaks numeric order here. abc_capital_on is 0x7f070007, but this field
   * jumps to 0x7f0700b2, and abc_search_hint below resumes at 0x7f070008. Never derive one id from
   * another by adding an offset; each string needs its own field.
   */
  public static final int abc_font_family_body_1_material = 0x7f0700b2;
  public static final int abc_font_family_body_2_material = 0x7f0700b3;
  public static final int abc_font_family_button_material = 0x7f0700b4;
  public static final int abc_font_family_caption_material = 0x7f0700b5;
  public static final int abc_font_family_display_1_material = 0x7f0700b6;
  public static final int abc_font_family_display_2_material = 0x7f0700b7;
  public static final int abc_font_family_display_3_material = 0x7f0700b8;
  public static final int abc_font_family_display_4_material = 0x7f0700b9;
  public static final int abc_font_family_headline_material = 0x7f0700ba;
  public static final int abc_font_family_menu_material = 0x7f0700bb;
  public static final int abc_font_family_subhead_material = 0x7f0700bc;
  public static final int abc_font_family_title_material = 0x7f0700bd;
  public static final int abc_search_hint = 0x7f070008;
  public static final int abc_searchview_description_clear = 0x7f070009;
  public static final int abc_searchview_description_query = 0x7f07000a;
  public static final int abc_searchview_description_search = 0x7f07000b;
  public static final int abc_searchview_description_submit = 0x7f07000c;
  public static final int abc_searchview_description_voice = 0x7f07000d;
  public static final int abc_shareactionprovider_share_with = 0x7f07000e;
  public static final int abc_shareactionprovider_share_with_application = 0x7f07000f;
  public static final int abc_toolbar_collapse_description = 0x7f070010;
  /**
   * app_name takes 0x7f0700be, the entry right after the last abc_font_family id at 0x7f0700bd,
   * even though it sits among fields with other prefixes.
   */
  public static final int app_name = 0x7f0700be;
  /**
   * The com_facebook_ entries run consecutively from 0x7f070011 to 0x7f070027, one field per
   * index. They pick up directly after abc_toolbar_collapse_description at 0x7f070010.
   */
  public static final int com_facebook_device_auth_instructions = 0x7f070011;
  public static final int com_facebook_image_download_unknown_error = 0x7f070012;
  public static final int com_facebook_internet_permission_error_message = 0x7f070013;
  public static final int com_facebook_internet_permission_error_title = 0x7f070014;
  public static final int com_facebook_like_button_liked = 0x7f070015;
  public static final int com_facebook_like_button_not_liked = 0x7f070016;
  public static final int com_facebook_loading = 0x7f070017;
  public static final int com_facebook_loginview_cancel_action = 0x7f070018;
  public static final int com_facebook_loginview_log_in_button = 0x7f070019;
  public static final int com_facebook_loginview_log_in_button_continue = 0x7f07001a;
  public static final int com_facebook_loginview_log_in_button_long = 0x7f07001b;
  public static final int com_facebook_loginview_log_out_action = 0x7f07001c;
  public static final int com_facebook_loginview_log_out_button = 0x7f07001d;
  public static final int com_facebook_loginview_logged_in_as = 0x7f07001e;
  public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f07001f;
  public static final int com_facebook_send_button_text = 0x7f070020;
  public static final int com_facebook_share_button_text = 0x7f070021;
  public static final int com_facebook_smart_device_instructions = 0x7f070022;
  public static final int com_facebook_smart_device_instructions_or = 0x7f070023;
  public static final int com_facebook_smart_login_confirmation_cancel = 0x7f070024;
  public static final int com_facebook_smart_login_confirmation_continue_as = 0x7f070025;
  public static final int com_facebook_smart_login_confirmation_title = 0x7f070026;
  public static final int com_facebook_tooltip_default = 0x7f070027;
  /**
   * The common_ entries continue the same unbroken run, from 0x7f070028 through 0x7f070039.
   */
  public static final int common_google_play_services_enable_button = 0x7f070028;
  public static final int common_google_play_services_enable_text = 0x7f070029;
  public static final int common_google_play_services_enable_title = 0x7f07002a;
  public static final int common_google_play_services_install_button = 0x7f07002b;
  public static final int common_google_play_services_install_text = 0x7f07002c;
  public static final int common_google_play_services_install_title = 0x7f07002d;
  public static final int common_google_play_services_notification_channel_name = 0x7f07002e;
  public static final int common_google_play_services_notification_ticker = 0x7f07002f;
  public static final int common_google_play_services_unknown_issue = 0x7f070030;
  public static final int common_google_play_services_unsupported_text = 0x7f070031;
  public static final int common_google_play_services_update_button = 0x7f070032;
  public static final int common_google_play_services_update_text = 0x7f070033;
  public static final int common_google_play_services_update_title = 0x7f070034;
  public static final int common_google_play_services_updating_text = 0x7f070035;
  public static final int common_google_play_services_wear_update_text = 0x7f070036;
  public static final int common_open_on_phone = 0x7f070037;
  public static final int common_signin_button_text = 0x7f070038;
  public static final int common_signin_button_text_long = 0x7f070039;
  /**
   * facebook_app_id (0x7f0700c0), google_base64EncodedPublicKey (0x7f0700c5) and
   * google_server_client_id (0x7f0700c7) hold only ids. The text they refer to is resolved at run
   * time from the app's resources, never from this class.
   */
  public static final int facebook_app_id = 0x7f0700c0;
  /**
   * fcm_fallback_notification_channel_label takes 0x3a, with search_menu_title and
   * status_bar_notification_info_overflow at 0x3b and 0x3c. Together they fill the run between the
   * common_ block and a_privacy_reminder at 0x3d.
   */
  public static final int fcm_fallback_notification_channel_label = 0x7f07003a;
  public static final int google_base64EncodedPublicKey = 0x7f0700c5;
  public static final int google_server_client_id = 0x7f0700c7;
  /**
   * i_agree, i_do_not_agree and the two privacy policy entries take 0x3e to 0x41, directly after
   * a_privacy_reminder. please_agree_to_the_privacy_policy_first and privacy_and_cookie_policy
   * continue at 0x42 and 0x43.
   */
  public static final int i_agree = 0x7f07003e;
  public static final int i_do_not_agree = 0x7f07003f;
  public static final int i_have_read_and_agree_to_the_privacy_policy_1 = 0x7f070040;
  public static final int i_have_read_and_agree_to_the_privacy_policy_2 = 0x7f070041;
  /**
   * messenger_send_button_text takes 0xc9, one below wa_sdk_i_know at 0xca.
   */
  public static final int messenger_send_button_text = 0x7f0700c9;
  public static final int please_agree_to_the_privacy_policy_first = 0x7f070042;
  public static final int privacy_and_cookie_policy = 0x7f070043;
  public static final int search_menu_title = 0x7f07003b;
  public static final int status_bar_notification_info_overflow = 0x7f07003c;
  /**
   * tap_to_view_details and thank_you_for_supporting_us take 0x44 and 0x45, and the wa_sdk_
   * entries start right after, at 0x46.
   */
  public static final int tap_to_view_details = 0x7f070044;
  public static final int thank_you_for_supporting_us = 0x7f070045;
  /**
   * The wa_sdk_ fields fall into three bands of entry indexes: 0x46 to 0x80, 0x81 to 0xb1, and
   * 0xca to 0xd5. The listing interleaves these bands by name. For example, wa_sdk_account_unbound
   * is 0x7f070049, while the next field, wa_sdk_alert_bind_mobile_msg, is 0x7f070081.
   */
  public static final int wa_sdk_account_bound = 0x7f070046;
  public static final int wa_sdk_account_bound_other_user = 0x7f070047;
  public static final int wa_sdk_account_manager = 0x7f070048;
  public static final int wa_sdk_account_unbound = 0x7f070049;
  public static final int wa_sdk_alert_bind_mobile_msg = 0x7f070081;
  public static final int wa_sdk_already_copy_to_clipboard = 0x7f07004a;
  public static final int wa_sdk_android_id_label = 0x7f07004b;
  public static final int wa_sdk_auto = 0x7f07004c;
  public static final int wa_sdk_bind = 0x7f07004d;
  public static final int wa_sdk_bind_account_error = 0x7f07004e;
  public static final int wa_sdk_bind_account_failed = 0x7f07004f;
  public static final int wa_sdk_bind_account_success = 0x7f070050;
  /**
   * wa_sdk_bind_faild sits by name between wa_sdk_bind_account_success (0x50) and wa_sdk_cancel
   * (0x51), yet it takes 0x82 from the second band. Referencing code matches field names exactly,
   * so renaming any field here breaks those references until each one is updated.
   */
  public static final int wa_sdk_bind_faild = 0x7f070082;
  public static final int wa_sdk_cancel = 0x7f070051;
  public static final int wa_sdk_clear = 0x7f070052;
  public static final int wa_sdk_client_id_label = 0x7f070053;
  public static final int wa_sdk_close = 0x7f070054;
  public static final int wa_sdk_confirm_password_label = 0x7f070083;
  public static final int wa_sdk_crash = 0x7f070055;
  public static final int wa_sdk_create_account = 0x7f070056;
  public static final int wa_sdk_create_account_error = 0x7f070057;
  public static final int wa_sdk_create_new_account = 0x7f070058;
  public static final int wa_sdk_delete_all = 0x7f070059;
  public static final int wa_sdk_device = 0x7f07005a;
  /**
   * wa_sdk_enter_game_need_time takes 0x84, although the fields on either side of it,
   * wa_sdk_device (0x5a) and wa_sdk_error_not_allow_unbind (0x5b), are adjacent in value.
   */
  public static final int wa_sdk_enter_game_need_time = 0x7f070084;
  public static final int wa_sdk_error_not_allow_unbind = 0x7f07005b;
  public static final int wa_sdk_event = 0x7f07005c;
  public static final int wa_sdk_firebase_token_label = 0x7f07005d;
  public static final int wa_sdk_get_it = 0x7f07005e;
  public static final int wa_sdk_gg_permission_get_accounts = 0x7f07007f;
  public static final int wa_sdk_gg_permission_need_get_accounts = 0x7f070080;
  /**
   * wa_sdk_i_know at 0x7f0700ca opens the third band; 0xca is entry 202.
   */
  public static final int wa_sdk_i_know = 0x7f0700ca;
  public static final int wa_sdk_id_card_name = 0x7f0700cb;
  public static final int wa_sdk_id_card_name_hint = 0x7f0700cc;
  public static final int wa_sdk_id_card_number = 0x7f0700cd;
  public static final int wa_sdk_id_card_number_hint = 0x7f0700ce;
  public static final int wa_sdk_id_card_number_invalid = 0x7f0700cf;
  public static final int wa_sdk_imei_label = 0x7f07005f;
  /**
   * Only the id lives here, and the stored resource decides whether its text takes format
   * arguments. Lookups such as getString(int, Object...) fill any placeholders that resource
   * declares.
   */
  public static final int wa_sdk_label_format_with_colon = 0x7f0700d0;
  public static final int wa_sdk_load_login_method = 0x7f070085;
  public static final int wa_sdk_load_login_method_error = 0x7f070086;
  public static final int wa_sdk_loading = 0x7f070060;
  public static final int wa_sdk_log = 0x7f070061;
  public static final int wa_sdk_login = 0x7f070062;
  public static final int wa_sdk_login_anonymous = 0x7f070063;
  /**
   * wa_sdk_login_cancel (0x87) and wa_sdk_login_faild (0x88) interleave by name with
   * wa_sdk_login_facebook (0x64) and wa_sdk_login_google (0x65). Neighbouring lines here therefore
   * often come from different bands.
   */
  public static final int wa_sdk_login_cancel = 0x7f070087;
  public static final int wa_sdk_login_facebook = 0x7f070064;
  public static final int wa_sdk_login_faild = 0x7f070088;
  public static final int wa_sdk_login_google = 0x7f070065;
  public static final int wa_sdk_login_method = 0x7f070089;
  public static final int wa_sdk_logining = 0x7f07008a;
  public static final int wa_sdk_manual = 0x7f070066;
  public static final int wa_sdk_mobile_bind = 0x7f07008b;
  public static final int wa_sdk_mobile_is_empty = 0x7f07008c;
  public static final int wa_sdk_mobile_label = 0x7f07008d;
  public static final int wa_sdk_mobile_register = 0x7f07008e;
  public static final int wa_sdk_need_login = 0x7f070067;
  public static final int wa_sdk_network_error = 0x7f070068;
  public static final int wa_sdk_new_password_is_empty = 0x7f07008f;
  public static final int wa_sdk_new_password_label = 0x7f070090;
  public static final int wa_sdk_next = 0x7f070091;
  public static final int wa_sdk_next_time = 0x7f0700d1;
  public static final int wa_sdk_ok = 0x7f070069;
  public static final int wa_sdk_password_is_diff = 0x7f070092;
  public static final int wa_sdk_password_is_empty = 0x7f070093;
  public static final int wa_sdk_password_label = 0x7f070094;
  public static final int wa_sdk_pay = 0x7f07006a;
  public static final int wa_sdk_permission_confirm = 0x7f07006b;
  public static final int wa_sdk_permission_get_accounts = 0x7f07006c;
  public static final int wa_sdk_permission_need_get_accounts = 0x7f07006d;
  public static final int wa_sdk_permission_read_phone_state = 0x7f07006e;
  public static final int wa_sdk_permission_return = 0x7f07006f;
  public static final int wa_sdk_permission_settings = 0x7f070070;
  /**
   * The wa_sdk_please_enter_ fields and wa_sdk_please_input_username run 0x95 to 0x9c in name
   * order. This is one of the stretches where listing order and id order agree.
   */
  public static final int wa_sdk_please_enter_confirm_password = 0x7f070095;
  public static final int wa_sdk_please_enter_new_password = 0x7f070096;
  public static final int wa_sdk_please_enter_phone = 0x7f070097;
  public static final int wa_sdk_please_enter_right_phone = 0x7f070098;
  public static final int wa_sdk_please_enter_right_psw = 0x7f070099;
  public static final int wa_sdk_please_enter_verification_code = 0x7f07009a;
  public static final int wa_sdk_please_enter_your_password = 0x7f07009b;
  public static final int wa_sdk_please_input_username = 0x7f07009c;
  public static final int wa_sdk_read_account_error = 0x7f070071;
  /**
   * wa_sdk_real_name_auth and wa_sdk_real_name_auth_error take 0xd2 and 0xd3, next to
   * wa_sdk_submit_auth at 0xd4, all in the third band.
   */
  public static final int wa_sdk_real_name_auth = 0x7f0700d2;
  public static final int wa_sdk_real_name_auth_error = 0x7f0700d3;
  public static final int wa_sdk_register = 0x7f07009d;
  public static final int wa_sdk_register_faild = 0x7f07009e;
  public static final int wa_sdk_registering = 0x7f07009f;
  public static final int wa_sdk_request_hidden_psw = 0x7f0700a0;
  public static final int wa_sdk_request_show_psw = 0x7f0700a1;
  public static final int wa_sdk_request_vaild_code = 0x7f0700a2;
  public static final int wa_sdk_request_validate_code_need_time = 0x7f0700a3;
  public static final int wa_sdk_rest_password = 0x7f0700a4;
  public static final int wa_sdk_send_validate_code_faild = 0x7f0700a5;
  public static final int wa_sdk_send_validate_code_success = 0x7f0700a6;
  public static final int wa_sdk_server_error = 0x7f070072;
  /**
   * The two wa_sdk_simulate_client_id_ entries take consecutive ids, 0x73 and 0x74. The number 16
   * in their names belongs to the resource name and has no bearing on the id value.
   */
  public static final int wa_sdk_simulate_client_id_first_16_chars_params = 0x7f070073;
  public static final int wa_sdk_simulate_client_id_last_16_chars_params = 0x7f070074;
  public static final int wa_sdk_submit_auth = 0x7f0700d4;
  public static final int wa_sdk_switch_account = 0x7f070075;
  public static final int wa_sdk_switch_account_login_error = 0x7f070076;
  public static final int wa_sdk_unbind = 0x7f070077;
  public static final int wa_sdk_unbind_account = 0x7f070078;
  public static final int wa_sdk_unbind_account_error = 0x7f070079;
  public static final int wa_sdk_unbind_account_failed = 0x7f07007a;
  public static final int wa_sdk_unbind_account_success = 0x7f07007b;
  public static final int wa_sdk_update_password_faild = 0x7f0700a7;
  public static final int wa_sdk_update_password_loading = 0x7f0700a8;
  public static final int wa_sdk_update_psw = 0x7f0700a9;
  /**
   * 0x7f0700d5 is the highest id in this class, entry 213, so every id here lies between
   * 0x7f070000 and 0x7f0700d5.
   */
  public static final int wa_sdk_user_agreement_and_privacy_policy = 0x7f0700d5;
  public static final int wa_sdk_user_name_is_empty = 0x7f0700aa;
  public static final int wa_sdk_validate_code_error = 0x7f0700ab;
  public static final int wa_sdk_validate_code_is_empty = 0x7f0700ac;
  public static final int wa_sdk_validate_code_label = 0x7f0700ad;
  public static final int wa_sdk_verify_verification_code = 0x7f0700ae;
  public static final int wa_sdk_visitor_login = 0x7f0700af;
  public static final int wa_sdk_visitor_wx = 0x7f0700b0;
  public static final int wa_sdk_warning = 0x7f07007c;
  public static final int wa_sdk_warning_last_account = 0x7f07007d;
  public static final int wa_sdk_warning_new_account = 0x7f07007e;
  /**
   * wa_sdk_welecome_back at 0x7f0700b1, entry 177, closes the second band, which
   * wa_sdk_alert_bind_mobile_msg opened at 0x81.
   */
  public static final int wa_sdk_welecome_back = 0x7f0700b1;
}
