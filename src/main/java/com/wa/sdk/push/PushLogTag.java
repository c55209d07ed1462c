package com.wa.sdk.push;

/**
 * The push module's log tag, under both names its classes use.
 */
public final class PushLogTag {

    public static final String LOG_TAG = "WASDK_" + PushSdkInfo.SDK_VERSION;
    public static final String TAG = LOG_TAG;
}
