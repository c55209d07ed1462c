package com.wa.sdk.ad.model;

/**
 * Told when the ad component has a rewarded video cached.
 */
public interface WAAdCachedCallback {
}
