package com.wa.sdk.ad.model;

/**
 * Told how a rewarded video that WAAdProxy.displayRewardedVideo showed ended.
 */
public interface WAAdCallback {
}
