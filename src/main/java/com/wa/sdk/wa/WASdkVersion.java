/*
 * Holds the SDK build number and the derived version string WINGA3.8.2 used in the log tag.
 */
package com.wa.sdk.wa;

public class WASdkVersion {

    public final static String BUILD = "3.8.2";
    public static String SDK_VER = "WINGA" + BUILD;
}
