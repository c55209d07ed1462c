package com.wa.sdk;

/**
 * The Google channel's log tag, which WAGGCore.initialize builds from GGVersion.version.
 */
public final class GGSdkConfig {

    public static String logTag = "WASDK_GOOGLE";
}
