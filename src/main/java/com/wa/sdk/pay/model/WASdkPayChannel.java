package com.wa.sdk.pay.model;

/**
 * One way to pay for a product: pay method 1 is a platform's own payment, 2 is web pay.
 */
public class WASdkPayChannel {

    private int payMethod;
    private String channelName;
    private String logoUrl;
    private String extInfo;
    /** The channel's own id of the product (a Google sku), if the channel sells it as its own. */
    private String channelProductId;

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    @Override
    public String toString() {
        return "WASdkPayChannel{" +
                "payMethod=" + payMethod +
                ", channelName='" + channelName + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", channelProductId='" + channelProductId + '\'' +
                '}';
    }
}
