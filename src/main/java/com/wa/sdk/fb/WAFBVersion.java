/*
 * Builds the module's version label, for example "FACEBOOK3.8.2", from BUILD.
 */
package com.wa.sdk.fb;

/**
 *  SDK 对第三方SDK的版本标示
 */
public final class WAFBVersion {

    public static final String BUILD = "3.8.2";

    public static String SDK_VER = "FACEBOOK" + BUILD;
}
