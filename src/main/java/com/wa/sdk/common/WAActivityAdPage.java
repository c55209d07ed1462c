package com.wa.sdk.common;

/**
 * Activity ad page that a CMN component may offer through WACommonProxy.getActivityAdPage.
 */
public class WAActivityAdPage {
}
