/*
 * Continues a purchase once OwnedSkuCheckTask reports the sku free. It tracks an initiated-payment
 * event, then asks the WA pay component to create a server order; OrderCreateCallback turns the
 * answer into the Google purchase launch. Errors and cancels pass straight to the caller's
 * callback.
 */
package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

class PurchaseFlowCallback implements WACallback {

	final Activity activity;
	final GoogleSku product;
	final String extInfo;
	final WACallback callback;
	final GooglePayManager2 outer;

	PurchaseFlowCallback(GooglePayManager2 outer, Activity activity, GoogleSku product, String extInfo, WACallback callback) {
		super();
		this.outer = outer;
		this.activity = activity;
		this.product = product;
		this.extInfo = extInfo;
		this.callback = callback;
	}

	@Override
	public void onError(int errorCode, String msg, Object data, Throwable throwable) {
		onOrderFailed(errorCode, msg, (WAPurchaseResult) data, throwable);
	}

	@Override
	public void onSuccess(int code, String msg, Object data) {
		startOrder(code, msg, (WAPurchaseResult) data);
	}

	public void startOrder(int code, String msg, WAPurchaseResult data) {
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("paymentType", "GOOGLE");
		new WAEvent.Builder()
			.setDefaultEventName("ghw_initiated_payment")
			.setDefaultEventValues(event)
			.build()
			.track(activity);

		// The WA product id comes from the sku map filled by registerSkuMap; a sku missing from
		// that map yields null.
		String waProductId = outer.waProductIdBySku.get(product.getProductId());
		long priceAmount = 0;
		try {
			// A price string that is not a whole number, such as "0.99", or a null one leaves
			// priceAmount at 0 instead of failing the order.
			priceAmount = Long.parseLong(product.getPriceAmount());
		} catch (NumberFormatException e) {}
		WACallback callback = new OrderCreateCallback(this);
		outer.waPay.createOrder("GOOGLE", waProductId, priceAmount, product.getPriceString(), extInfo, "", callback);
	}

	@Override
	public void onCancel() {
		if (callback != null) {
			callback.onCancel();
		}
	}

	public void onOrderFailed(int code, String msg, WAPurchaseResult data, Throwable throwable) {
		if (callback != null) {
			callback.onError(code, msg, data, throwable);
		}
	}

}
