package com.wa.sdk.gg;

/**
 * The Google channel's version, which WAGGCore.initialize sets.
 */
public final class GGVersion {

    public static String version = "";
}
