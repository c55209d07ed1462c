package com.wa.sdk;

/**
 * Activity analytics that a CMN component may offer through WACommonProxy.getActivityAnalytics.
 */
public class WAActivityAnalytics {
}
