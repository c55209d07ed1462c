/*
 * Looks up the push component through the component factory and returns its device token, or null
 * if absent.
 */
package com.wa.sdk.push;

import com.wa.sdk.core.WAComponentFactory;

/**
 * Wrapper of component
 */
public class WAPushProxy {

    public static String getFireabseDeviceToken() {
        WAIPush wapush = (WAIPush) WAComponentFactory.createComponent("PUSH", "PUSH");
        return wapush == null ? null : wapush.getFireabseDeviceToken();
    }
}
