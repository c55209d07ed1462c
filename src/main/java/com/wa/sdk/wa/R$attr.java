/*
 * Holds int identifiers for font-related attributes as compile-time constants; the values do not
 * follow declaration order (font is higher than fontProviderAuthority), and only the pairing of
 * each name with its number matters.
 */
package com.wa.sdk.wa;

public final class R$attr {
    public static final int font = 2130772167;
    public static final int fontProviderAuthority = 2130772160;
    public static final int fontProviderCerts = 2130772163;
    public static final int fontProviderFetchStrategy = 2130772164;
    public static final int fontProviderFetchTimeout = 2130772165;
    public static final int fontProviderPackage = 2130772161;
    public static final int fontProviderQuery = 2130772162;
    public static final int fontStyle = 2130772166;
    public static final int fontWeight = 2130772168;


}
