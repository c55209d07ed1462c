/*
 * Defines the callback that reports the outcome of an SDK operation, with one method each for
 * success, cancellation and error, plus the result codes passed to them. The codes fall into three
 * groups by value. There are HTTP-like positive codes such as 200, 401 and 500, and negative codes
 * for client-side conditions grouped by area. Four-digit codes from 4010 to 4049 cover errors
 * reported by the server.
 */
package com.wa.sdk.common.model;

public interface WACallback<T> {
    //successful
    int CODE_SUCCESS = 200;

    //failure
    @SuppressWarnings("unused")
    String CODE_UNKNOWN_ERROR = "-1";

    int CODE_CANCELED = -100;
    int CODE_API_NOT_SUPPORTED = -102;
    int CODE_API_INVALID = 501;
    int CODE_SDK_UNINITIALIZED = -200;
    int CODE_GAME_USER_ID_NOT_FOUND = -212;
    int CODE_PLATFORM_ACCOUNT_NOT_MATCH = -211;
    int CODE_SERVER_ID_NOT_FOUND = -208;
    int CODE_NOT_LOGIN_WITH_PLATFORM = -207;
    int CODE_FILE_SIZE_LIMIT = -206;
    int CODE_ERROR = 400;
    int CODE_UNAUTHERIZED = 401;
    int CODE_FORBIDEN = 403;
    int CODE_NOT_FOUND = 404;
    int CODE_EXCEPTION = -205;
    int CODE_SERVER_ERROR = 500;

    @SuppressWarnings("unused")
    int CODE_FILE_NOT_FOUND = -101;
    int CODE_CONTENT_CAN_NOT_BE_SHARED = -201;
    int CODE_NOT_LOGIN = -202;
    int CODE_LOGIN_FAILURE = -203;
    int CODE_NO_PERMISSION = -204;
    int CODE_DEVICE_NO_SUPPORTED = -401;
    int CODE_NETWORK_UNAVAILABLE = -402;

    //Google
    int CODE_GOOGLE_SERVICE_MISSING = -301;
    int CODE_GOOGLE_SERVICE_UPDATING = -302;
    int CODE_GOOGLE_SERVICE_VERSION_UPDATE_REQUIRED = -303;
    int CODE_GOOGLE_SERVICE_DISABLED = -304;
    int CODE_GOOGLE_SERVICE_INVALID = -305;
    //Payment
    int CODE_PAY_SERVICE_DISCONNECTED = -501;  //Not connected with the service
    int CODE_PAY_SERVICE_UNUSABLE = -502;  // could not use Service
    int CODE_PAY_ITEM_UNAVAILABLE = -503; //The current item does not exist
    int CODE_PAY_DEVELOPER_ERROR = -504;
    int CODE_PAY_ITEM_ALREADY_OWNED = -505;   //Has been purchased product.
    int CODE_PAY_ITEM_NOT_OWNED = -506;  //Not the purchased product
    int CODE_PAY_WITHOUT_REPORT = -507;
    int CODE_PAY_CHECKING_FAILED = -508;
    int CODE_PAY_REORDER_TIME_LIMIT = -509;

    //Achievements
    int CODE_ACHIEVEMENT_NOT_INCREMENTAL = -601;  //This achievement is not incremental
    int CODE_ACHIEVEMENT_UNKNOWN = -602;    //Unknown achievement
    int CODE_ACHIEVEMENT_UNLOCKED = -603;    //This achievement is unlocked already
    int CODE_ACHIEVEMENT_UNLOCK_FAILURE = -604;    //Failed to unlock the achievement
    int CODE_GAME_NEED_SIGN = -605;

    //Account service code
    int CODE_ACCOUNT_NOT_FOUND = -209;
    int CODE_ACCOUNT_NOT_ALLOW_UNBIND = -210;
    int CODE_PRE_PLATFORM_VERIFY_ERROR = 4016;
    int CODE_PLATFORM_BOUND_ALREADY = 4015;
    int CODE_PLATFORM_VERIFY_ERROR = 4013;
    int CODE_ACCOUNT_VERIFY_ERROR = 4014;
    int CODE_ACCOUNT_BIND_DISABLED = 4048;
    int CODE_ACCOUNT_BOUND_BY_OTHERS = 4018;

    //Server codes
    int CODE_SIGN_ERROR = 4011;
    int CODE_SDK_APPID_INVALID = 4010;
    int CODE_REWARD_NOT_FOUND = 4021;
    int CODE_REQUEST_TIME_OUT = 4012;
    int CODE_ORDER_VERIFY_ERROR = 4020;
    int CODE_ORDER_ID_INVALID = 4019;
    int CODE_LOGIN_PLATFORM_CLOSED = 4029;
    int CODE_ACCOUNT_UNBIND_DISABLED = 4049;
    int CODE_USER_NOT_FOUND = 4017;
    int CODE_PAY_PLATFORM_CLOSED = 4026;
    int CODE_CHENNEL_NOT_FOUND = 4023;
    int CODE_AD_NOT_CONFIG = 4044;
    int CODE_AD_NOT_FOUND = 4045;
    int CODE_CHANNEL_BALANCE_INSUFFICIENT = 4046;  //The channel payment balance is not enough
    int CODE_CHANNEL_LOGIN_INVALID = 4047;
    int CODE_REPEAT_CRASH_REPORT = 4022;
    int CODE_UNABLE_DISBAND = 4024;

    /**
     * Receives the result code, a message and a payload of the callback's type parameter.
     */
    void onSuccess(int code, String message, T data);

    /**
     * Carries no code, message or data.
     */
    void onCancel();

    /**
     * Receives one of the codes above, a message, a payload of the same type as on success, and
     * the Throwable behind the failure when there is one.
     */
    void onError(int code, String message, T data, Throwable err);
}
