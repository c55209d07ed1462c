/*
 * A result for an order creation: the constructor sets WAResult's code and message, and the order
 * fields are filled in afterwards one by one through setters. Until a setter runs, each String
 * field is null and each long is 0, so a failed result can carry only its code and message.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The order that /v4/pay/create_order.do created for a product: its id, the product, the default
 * (US$) price and the virtual coins it gives, and the caller's extInfo.
 */
public class WAPayOrderResult extends WAResult {

    private String orderId;
    private String productId;
    private String extInfo;
    private String defaultCurrency;
    /**
     * Paired with defaultCurrency, which names the currency this amount is in. The two are set
     * separately, so a reader must check both.
     */
    private long defaultAmountMicro;
    /**
     * Paired in the same way with virtualCurrency, the name of the coins.
     */
    private long virtualCoinAmount;
    private String virtualCurrency;

    public WAPayOrderResult(int code, String message) {
        super(code, message);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }
}
