/*
 * Exposes rewarded-video ads through static calls that ask the component factory for the "AD"
 * component each time. When no such component exists, checkRewardedVideo returns 0 and the other
 * calls do nothing.
 */
package com.wa.sdk.ad;

import android.app.Activity;

import com.wa.sdk.ad.model.WAAdCachedCallback;
import com.wa.sdk.ad.model.WAAdCallback;
import com.wa.sdk.core.WAComponentFactory;

public class WAAdProxy {
    public static int checkRewardedVideo() {
        WAIAd ad = (WAIAd) WAComponentFactory.createComponent("AD", "AD");
        // A missing component reads as 0, so callers cannot tell it apart from a component that
        // reports 0.
        return null == ad ? 0 : ad.checkRewardedVideo();
    }

    public static void displayRewardedVideo(Activity activity, WAAdCallback cb, String placementId) {
        WAIAd waiAd = (WAIAd) WAComponentFactory.createComponent("AD", "AD");
        if (waiAd != null) {
            waiAd.displayRewardedVideo(activity, cb, placementId);
        }
    }

    public static void setAdCachedCallback(WAAdCachedCallback cb) {
        WAIAd waiAd = (WAIAd) WAComponentFactory.createComponent("AD", "AD");
        if (waiAd != null) {
            waiAd.setAdCachedCallback(cb);
        }
    }
}
