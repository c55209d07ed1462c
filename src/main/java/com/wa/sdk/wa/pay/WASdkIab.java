/*
 * Keeps the products from the latest inventory answer in one lazily created process-wide instance,
 * keyed by product id. Each cacheProducts call replaces the whole map. Lookups and the empty check
 * take the same instance lock, so a reader never sees a half-filled map.
 */
package com.wa.sdk.wa.pay;

import com.wa.sdk.wa.pay.model.WASdkProduct;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products that the back end served last (PayOrderManager.queryInventory), by product id.
 */
public class WASdkIab {
    private static WASdkIab mInstance;
    /**
     * Keeps the order the products arrived in; a repeated id keeps its first position but holds
     * the later product.
     */
    private final Map<String, WASdkProduct> mProductCache = new LinkedHashMap<>();

    private WASdkIab() {
    }

    public static WASdkIab getInstance() {
        synchronized (WASdkIab.class) {
            if (null == mInstance) {
                mInstance = new WASdkIab();
            }
        }
        return mInstance;
    }

    public synchronized boolean waProductCacheIsEmpty() {
        return mProductCache.isEmpty();
    }

    public synchronized WASdkProduct getProductFromCache(String productId) {
        return mProductCache.get(productId);
    }

    synchronized void cacheProducts(List<WASdkProduct> products) {
        mProductCache.clear();
        for (WASdkProduct product : products) {
            mProductCache.put(product.getProductId(), product);
        }
    }
}
