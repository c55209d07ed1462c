/*
 * Finishes a single-sku async details query. On success it turns the sku's details into a
 * GoogleSku, stores it in GooglePayManager2's product cache under its product id, and passes it to
 * the callback. A missing sku or a failed query gives error 400.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.gg.pay.billing.BillingInventory;
import com.wa.sdk.gg.pay.billing.BillingResult;
import com.wa.sdk.gg.pay.billing.BillingSkuDetails;
import com.wa.sdk.gg.pay.billing.InventoryCallback;

class SkuDetailsCallback implements InventoryCallback {
	final String sku;
	final WACallback callback;
	final GooglePayManager2 outer;

	SkuDetailsCallback(GooglePayManager2 outer, String sku, WACallback callback) {
		super();
		this.outer = outer;
		this.sku = sku;
		this.callback = callback;
	}

	@Override
	public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
		if (result.isSuccess()) {
			// inventory is read only when the query succeeded; if the queried sku is absent from
			// it, the caller gets an error, not a null product.
			BillingSkuDetails skuDetails = inventory.getSkuDetails(sku);
			if (skuDetails == null) {
				if (callback != null) {
					callback.onError(400, "Sku not found on Google server", null, null);
				}
			} else {
				GoogleSku product = new GoogleSku();
				product.setProductId(skuDetails.getProductId());
				product.setName(skuDetails.getName());
				product.setPriceString(skuDetails.getPriceString());
				product.setPriceAmount(skuDetails.getPriceAmount());
				product.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
				product.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
				product.setVirtualAmount(skuDetails.getVirtualAmount());
				product.setOrderId(skuDetails.getOrderId());
				product.setVirtualCurrency(skuDetails.getVirtualCurrency());
				// Locks productCache, the same lock cacheProducts holds while it clears and
				// refills the map; here one entry is added without clearing the others.
				synchronized (outer.productCache) {
					outer.productCache.put(product.getProductId(), product);
				}
				if (callback != null) {
					callback.onSuccess(200, "Query Sku success", product);
				}
			}
		} else if (callback != null) {
			callback.onError(400, "Query Sku failed", null, null);
		}
	}

}
