package com.wa.sdk.push;

/**
 * The push module's version, sent as sdkVer and signed into each push request.
 */
public final class PushSdkInfo {

    public static final String SDK_VERSION = "PUSH3.8.2";
}
