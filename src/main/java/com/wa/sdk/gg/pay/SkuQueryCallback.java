/*
 * Resumes a purchase after a product cache miss. When the sku details query returns a product, it
 * starts the purchase flow with the saved activity and extInfo. Otherwise it reports an error or
 * cancel to the caller and logs it.
 */
package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

class SkuQueryCallback implements WACallback {
	final Activity activity;
	final String extInfo;
	final WACallback callback;
	final GooglePayManager2 outer;
	final String sku;
	SkuQueryCallback(GooglePayManager2 outer, WACallback callback, String sku, Activity activity, String extInfo) {
		super();
		this.outer = outer;
		this.callback = callback;
		this.sku = sku;
		this.activity = activity;
		this.extInfo = extInfo;
	}
	@Override
	public void onError(int errorCode, String msg, Object data, Throwable throwable) {
		onProductQueryFailed(errorCode, msg, (GoogleSku) data, throwable);
	}
	@Override
	public void onSuccess(int code, String msg, Object data) {
		onProductQueried(code, msg, (GoogleSku) data);
	}

	public void onProductQueried(int code, String msg, GoogleSku productItem) {

		// A success that carries no product is treated as a missing sku and reported as error 400.
		if (productItem == null) {
			if (callback != null) {
				callback.onError(400, "sku dose not exits", null, null);
			}

			PayLogger.log("Purchase", "Product dose not exists: sku id(" + sku + ") not found on Google web console");

			return;
		}
		outer.startPurchaseFlow(activity, productItem, extInfo, callback);
	}

	@Override
	public void onCancel() {
		if (callback != null) {
			callback.onCancel();
		}

		PayLogger.log("Purchase", "Payment canceled!");
	}

	public void onProductQueryFailed(int code, String msg, GoogleSku data, Throwable throwable) {
		if (callback != null) {
			// The failed query's data is dropped, so the caller receives null as the error
			// payload.
			callback.onError(code, msg, null, throwable);
		}

		PayLogger.log("Purchase", "Product dose not exists: sku id(" + sku + ") not found on Google web console");
	}

}
