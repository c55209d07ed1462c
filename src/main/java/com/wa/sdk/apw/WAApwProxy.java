/*
 * Static entry points that forward showing or hiding the entry flow icon to the component the
 * factory returns for module "APW". When no component comes back, they log an error instead.
 */
package com.wa.sdk.apw;

import android.app.Activity;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;

public final class WAApwProxy {

    public static void showEntryFlowIcon(Activity activity) {
        // The component is looked up again on every call, since nothing is cached here, unlike
        // WACommonProxy.
        WAIApw waiApw = (WAIApw) WAComponentFactory.createComponent("WAAPW", "APW");
        if (waiApw == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "App wall module dose not supported");
        } else
            waiApw.showEntryFlowIcon(activity);
    }

    public static void hideEntryFlowIcon(Activity activity) {
        WAIApw waiApw = (WAIApw) WAComponentFactory.createComponent("WAAPW", "APW");
        if (waiApw == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "App wall module dose not supported");
        } else
            waiApw.hideEntryFlowIcon(activity);
    }

}
