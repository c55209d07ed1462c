package com.wa.sdk.gg.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sku's details as the billing service returns them (a DETAILS_LIST entry).
 */
public class BillingSkuDetails {

    private final String productId;
    private final String name;
    private final String priceString;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public BillingSkuDetails(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        productId = details.optString("productId");
        name = details.optString("title");
        priceString = details.optString("price");
        priceAmountMicros = details.optLong("price_amount_micros");
        priceCurrencyCode = details.optString("price_currency_code");
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getPriceString() {
        return priceString;
    }

    /** The price in micros, as text. */
    public String getPriceAmount() {
        return String.valueOf(priceAmountMicros);
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    // The service's details carry no order and no virtual coins: the WINGA order gives them
    // (OrderCreateCallback).

    public long getVirtualAmount() {
        return 0;
    }

    public String getOrderId() {
        return null;
    }

    public String getVirtualCurrency() {
        return null;
    }
}
