package com.wa.sdk.wa.track;

/**
 * Event names that the SDK itself sends; like WAEventType's, they go out without the "ghw_self_"
 * prefix.
 */
class InternalEventName {

    static final String STARTUP = "ghw_startup";
    static final String SESSION = "ghw_session";
    static final String HEARTBEAT = "ghw_heartbeat";
    static final String AF_TRACKING_INIT = "ghw_af_tracking_init";
    static final String INITIATED_LOGIN_WAY = "ghw_initiated_login_way";
    static final String POST_LOGIN_WAY = "ghw_post_login_way";
    static final String INITIATED_PLATFORM_LOGIN = "ghw_initiated_platform_login";
    static final String POST_THIRD_PARTY_LOGIN = "ghw_post_third_party_login";
    static final String POST_WING_LOGIN = "ghw_post_wing_login";
}
