/*
 * Holds one purchase: the raw purchase JSON and its signature as received, plus four fields read
 * out of that JSON once at construction. All fields are final, so an instance never changes after
 * it is built.
 */
package com.wa.sdk.gg.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service returns it: its JSON (INAPP_PURCHASE_DATA) and the
 * signature of that JSON (INAPP_DATA_SIGNATURE).
 */
public class GooglePurchase {

    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String purchaseToken;
    private final String developerPayload;

    public GooglePurchase(String itemType, String originalJson, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        // Parsing throws JSONException when the text is not a JSON object, so no instance is
        // created for unparseable data. optString gives an empty string, not null, for a missing
        // key.
        JSONObject json = new JSONObject(originalJson);
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        purchaseToken = json.optString("purchaseToken");
        developerPayload = json.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        // Prints the raw JSON, not the parsed fields.
        return "GooglePurchase(type:" + itemType + "):" + originalJson;
    }
}
