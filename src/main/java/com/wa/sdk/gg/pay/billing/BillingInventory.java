/*
 * Collects the purchases and sku details that GoogleBillingHelper reads from the service, each
 * keyed by its sku.
 */
package com.wa.sdk.gg.pay.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What GoogleBillingHelper.queryInventory found: the owned purchases and the queried skus' details.
 */
public class BillingInventory {

    /**
     * LinkedHashMap keeps the order the service returned. A second entry for the same sku replaces
     * the value but keeps the first position.
     */
    private final Map<String, BillingSkuDetails> skuDetails = new LinkedHashMap<>();
    private final Map<String, GooglePurchase> purchases = new LinkedHashMap<>();

    /**
     * Package-private: only the billing package fills an inventory; callers outside only read it.
     */
    void addSkuDetails(BillingSkuDetails details) {
        skuDetails.put(details.getProductId(), details);
    }

    void addPurchase(GooglePurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public BillingSkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public GooglePurchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * getItemType must not be null here; GoogleBillingHelper always builds purchases with "inapp".
     */
    public List<GooglePurchase> getPurchases(String itemType) {
        List<GooglePurchase> list = new ArrayList<>();
        for (GooglePurchase purchase : purchases.values()) {
            if (purchase.getItemType().equals(itemType)) {
                list.add(purchase);
            }
        }
        return list;
    }

    /** A new list, which the caller may change. */
    public List<String> getOwnedSkus(String itemType) {
        // For example, owned purchases of a and b give [a, b], in insertion order.
        List<String> skus = new ArrayList<>();
        for (GooglePurchase purchase : getPurchases(itemType)) {
            skus.add(purchase.getSku());
        }
        return skus;
    }
}
