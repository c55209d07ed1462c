/*
 * Gives static access to hot update by resolving the "HUP" module of the "WAHUP" platform on every
 * call and forwarding the call to it. When the component cannot be created, the callback-less
 * checkUpdate only logs, while the other two methods report CODE_API_NOT_SUPPORTED to a non-null
 * callback and return.
 */
package com.wa.sdk.hup;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.hup.model.WAUpdateInfo;

public final class WAHupProxy {

    public static void checkUpdate() {
        // The component is looked up again on each call, so nothing is cached between calls.
        WAIHup api = (WAIHup) WAComponentFactory.createComponent("WAHUP",
                "HUP");
        if (api == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Hot update not supported by sdk");
            return;
        }
        api.checkUpdate();
    }

    public static void checkUpdate(WACallback callback) {
        WAIHup api = (WAIHup) WAComponentFactory.createComponent("WAHUP", "HUP");
        if (api == null) {
            // With a null callback a missing component fails silently.
            if (callback != null) {
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED,
                        "Hup not supported by sdk", null, null);
            }
            return;
        }
        api.checkUpdate(callback);
    }

    public static void startUpdate(WAUpdateInfo updateInfo, WACallback callback) {
        WAIHup api = (WAIHup) WAComponentFactory.createComponent("WAHUP",
                "HUP");
        if (api == null) {
            if (callback != null) {
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED,
                        "Hup not supported by sdk", null, null);
            }
            return;
        }
        api.startUpdate(updateInfo, callback);
    }
}
