package com.wa.sdk.track;

/**
 * The SDK's own event names. The WINGA tracker sends these, read from the static fields, without
 * the "ghw_self_" prefix that other names get.
 */
public class WAEventType {

    public static final String LOGIN = "ghw_login";
    public static final String USER_CREATE = "ghw_user_create";
    public static final String USER_INFO_UPDATE = "ghw_user_info_update";
    public static final String USER_IMPORT = "ghw_user_import";
    public static final String LEVEL_ACHIEVED = "ghw_level_achieved";
    public static final String INITIATED_PAYMENT = "ghw_initiated_payment";
    public static final String PAYMENT = "ghw_payment";
    public static final String INITIATED_PURCHASE = "ghw_initiated_purchase";
    public static final String PURCHASE = "ghw_purchase";
    public static final String GOLD_UPDATE = "ghw_gold_update";
    public static final String TASK_UPDATE = "ghw_task_update";
}
