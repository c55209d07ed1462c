/*
 * Turns one finished buy screen into a WAPurchaseResult and hands it to
 * GooglePayManager2.reportPayResult. The result takes its code and message from the BillingResult
 * and its amounts from the sku. It takes the Google order id from the purchase. The user and
 * server come from the developer payload string.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.gg.pay.billing.BillingResult;
import com.wa.sdk.gg.pay.billing.GooglePurchase;
import com.wa.sdk.gg.pay.billing.PurchaseFinishedListener;
import com.wa.sdk.pay.model.WAPurchaseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the buy screen's result: paid (200), canceled (-100) or failed (400), with the sku's
 * prices and the WINGA order's values, and has it reported for the user and server that the
 * developer payload names, under the WINGA order id; ReportCallback answers the caller.
 */
class PurchaseResultListener implements PurchaseFinishedListener {
	final GooglePayManager2 outer;
	final GoogleSku sku;
	final String payload;
	final String extInfo;
	final WACallback callback;

	PurchaseResultListener(GooglePayManager2 outer, GoogleSku sku, String payload, String extInfo, WACallback callback) {
		super();
		this.outer = outer;
		this.sku = sku;
		this.payload = payload;
		this.extInfo = extInfo;
		this.callback = callback;
	}

	@Override
	public void onPurchaseFinished(BillingResult result, GooglePurchase purchase) {
		LogUtil.d(GGSdkConfig.logTag, "WAGoogleIab--Purchase finished: " + result + ", purchase: " + purchase);
		WAPurchaseResult payResult = new WAPurchaseResult();
		// The codes map as follows: response 0 gives 200, response 1 (user canceled) gives -100,
		// and any other response gives 400. For example, a failed signature check arrives as 6 and
		// becomes 400.
		payResult.setCode(result.isSuccess() ? 200 : result.getResponse() == 1 ? -100 : 400);
		payResult.setMessage(result.getMessage());
		payResult.setSku(sku.getProductId());
		payResult.setPriceCurrencyCode(sku.getPriceCurrencyCode());
		payResult.setPriceAmountMicros(sku.getPriceAmountMicros());
		payResult.setDefaultCurrency(sku.getDefaultCurrency());
		payResult.setDefaultAmountMicro(sku.getDefaultAmountMicro());
		payResult.setVirtualCoinAmount(sku.getVirtualAmount());
		payResult.setVirtualCurrency(sku.getVirtualCurrency());
		payResult.setExtInfo(extInfo);
		// GoogleBillingHelper passes a purchase only on a verified success, so failures carry no
		// Google order id.
		if (purchase != null) {
			payResult.setOrderId(purchase.getOrderId());
		}
		PayLogger.log("Purchase", "Purchase of " + sku.getProductId() + " finished: " + result);

		// These stay null when the payload is not JSON, and become empty strings when it is JSON
		// without those keys; the report is made either way.
		String userId = null;
		String serverId = null;
		try {
			JSONObject payloadObj = new JSONObject(payload);
			userId = payloadObj.optString("userId");
			serverId = payloadObj.optString("serverId");
		} catch (JSONException e) {
			LogUtil.e(GGSdkConfig.logTag, "WAGoogleIab--Payload is not JSON: " + payload);
		}
		// sku.getOrderId is the WINGA order, while payResult holds the Google order id; the report
		// gets both.
		outer.reportPayResult(userId, serverId, sku.getOrderId(), purchase, payResult, callback);
	}
}
