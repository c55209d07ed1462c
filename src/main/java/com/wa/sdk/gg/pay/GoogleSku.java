/*
 * Holds one sku's details for the purchase flow as plain fields with getters and setters.
 * PurchaseResultListener copies the prices, the default currency and amount, the virtual values
 * and the product id into the purchase result. It reads the WINGA order id from here for the
 * report.
 */
package com.wa.sdk.gg.pay;

/**
 * A Google sku as the purchase flow holds it: its billing details, then the WINGA order's values.
 * The order's id, coins and currency (OrderCreateCallback: setWaOrderId, setVirtualCoinAmount,
 * setOrderVirtualCurrency) are the ones that the developer payload reads (getOrderId,
 * getVirtualAmount, getVirtualCurrency), so they share their fields.
 */
public class GoogleSku {

	private String productId;
	private String name;
	private String priceString;
	private String priceAmount;
	private String priceCurrencyCode;
	/**
	 * The price in millionths of the currency unit, as the billing service gives it; for example
	 * 990000 stands for 0.99.
	 */
	private long priceAmountMicros;
	/**
	 * Written by both setVirtualAmount and setVirtualCoinAmount; whichever runs last wins.
	 */
	private long virtualAmount;
	/**
	 * Written by both setOrderId and setWaOrderId. PurchaseResultListener reports this value as
	 * the WINGA order id, apart from the Google order id it puts in the result.
	 */
	private String orderId;
	private String virtualCurrency;
	/**
	 * Together with defaultAmountMicro, it is copied as is into WAPurchaseResult; nothing in this
	 * class derives it from the price fields.
	 */
	private String defaultCurrency;
	private long defaultAmountMicro;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPriceString() {
		return priceString;
	}

	public void setPriceString(String priceString) {
		this.priceString = priceString;
	}

	public String getPriceAmount() {
		return priceAmount;
	}

	public void setPriceAmount(String priceAmount) {
		this.priceAmount = priceAmount;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public void setPriceCurrencyCode(String priceCurrencyCode) {
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public void setPriceAmountMicros(long priceAmountMicros) {
		this.priceAmountMicros = priceAmountMicros;
	}

	public long getVirtualAmount() {
		return virtualAmount;
	}

	public void setVirtualAmount(long virtualAmount) {
		this.virtualAmount = virtualAmount;
	}

	/**
	 * Another name for setVirtualAmount, so code that sets coins and code that reads the virtual
	 * amount meet on one field.
	 */
	public void setVirtualCoinAmount(long virtualCoinAmount) {
		this.virtualAmount = virtualCoinAmount;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Another name for setOrderId; its value is the one getOrderId returns.
	 */
	public void setWaOrderId(String waOrderId) {
		this.orderId = waOrderId;
	}

	public String getVirtualCurrency() {
		return virtualCurrency;
	}

	public void setVirtualCurrency(String virtualCurrency) {
		this.virtualCurrency = virtualCurrency;
	}

	/**
	 * Another name for setVirtualCurrency.
	 */
	public void setOrderVirtualCurrency(String orderVirtualCurrency) {
		this.virtualCurrency = orderVirtualCurrency;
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

	@Override
	public String toString() {
		// Shows only product id, price text and order id; the name, micros and virtual values are
		// left out of logs.
		return "GoogleSku{productId='" + productId + "', priceString='" + priceString + "', orderId='" + orderId + "'}";
	}
}
