package com.wa.sdk.common.utils;

public final class StringUtil {

    /**
     * True for null and for a string of length 0.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
