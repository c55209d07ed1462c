package com.wa.sdk.ad;

import android.app.Activity;

import com.wa.sdk.ad.model.WAAdCachedCallback;
import com.wa.sdk.ad.model.WAAdCallback;

/**
 * The ad component that WAAdProxy looks up under plaf and module "AD".
 */
public abstract class WAIAd {

    public abstract int checkRewardedVideo();

    public abstract void displayRewardedVideo(Activity activity, WAAdCallback callback, String placementId);

    public abstract void setAdCachedCallback(WAAdCachedCallback callback);
}
