/*
 * An immutable record of one product: id, name, description, virtual coin amount and pay channels,
 * all set once in the constructor and only read through getters.
 */
package com.wa.sdk.wa.pay.model;

import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.List;

/**
 * One product that /v5/pay/products.do serves, with the channels that sell it.
 */
public class WASdkProduct {

    private final String productId;
    private final String productName;
    private final String description;
    private final long virtualCoinAmount;
    /**
     * Stored as the caller passed it, so later changes to that list show through
     * getWaSdkPayChannelList.
     */
    private final List<WASdkPayChannel> waSdkPayChannelList;

    public WASdkProduct(String productId, String productName, String description, long virtualCoinAmount,
                        List<WASdkPayChannel> waSdkPayChannelList) {
        this.productId = productId;
        this.productName = productName;
        this.description = description;
        this.virtualCoinAmount = virtualCoinAmount;
        this.waSdkPayChannelList = waSdkPayChannelList;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getDescription() {
        return description;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public List<WASdkPayChannel> getWaSdkPayChannelList() {
        return waSdkPayChannelList;
    }
}
