/*
 * Handles the WA server's answer to order creation for one purchase flow. On success it copies the
 * order's currencies, amounts and WA order id onto the flow's GoogleSku, then launches the Google
 * purchase. On failure it builds a WAPurchaseResult for the caller. It reads activity, product,
 * extInfo and callback from the PurchaseFlowCallback that created it, and reaches
 * GooglePayManager2 through that callback's outer field.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPurchaseResult;

class OrderCreateCallback implements WACallback {

	final PurchaseFlowCallback outer;
	OrderCreateCallback(PurchaseFlowCallback outer) {
		super();
		this.outer = outer;
	}

	@Override
	public void onError(int errorCode, String msg, Object data, Throwable throwable) {
		onOrderError(errorCode, msg, (WAPayOrderResult) data, throwable);
	}

	@Override
	public void onSuccess(int code, String msg, Object data) {
		onOrderReady(code, msg, (WAPayOrderResult) data);
	}

	/**
	 * The order fields are set before launchPurchase, so the GoogleSku handed to it already
	 * carries the WA order data. data is used without a null check, so a success must deliver a
	 * WAPayOrderResult.
	 */
	public void onOrderReady(int code, String msg, WAPayOrderResult data) {
		outer.product.setDefaultCurrency(data.getDefaultCurrency());
		outer.product.setDefaultAmountMicro(data.getDefaultAmountMicro());
		outer.product.setVirtualCoinAmount(data.getVirtualCoinAmount());
		outer.product.setOrderVirtualCurrency(data.getVirtualCurrency());
		outer.product.setWaOrderId(data.getOrderId());
		// The launch uses the extInfo returned by the server, while both failure paths below use
		// the flow's original extInfo.
		String extInfo = data.getExtInfo();
		try {
			outer.outer.launchPurchase(outer.activity, outer.product, extInfo, outer.callback);
		} catch (Exception e) {
			LogUtil.e(GGSdkConfig.logTag, "" + LogUtil.getStackTrace(e));
			WAPurchaseResult payResult = new WAPurchaseResult();
			payResult.setCode(code);
			payResult.setMessage(msg);
			payResult.setPlatform("GOOGLE");
			payResult.setWAProductId(data.getProductId());
			payResult.setOrderId(data.getOrderId());
			payResult.setDefaultCurrency(data.getDefaultCurrency());
			payResult.setDefaultAmountMicro(data.getDefaultAmountMicro());
			payResult.setVirtualCoinAmount(data.getVirtualCoinAmount());
			payResult.setVirtualCurrency(data.getVirtualCurrency());
			payResult.setExtInfo(outer.extInfo);
			payResult.setSku(outer.product.getProductId());

			String userId = WASdkProperties.getInstance().getUserId();
			String serverId = WASdkProperties.getInstance().getServerId();
			GooglePayManager.getInstance().reportPurchaseResult(userId, serverId, data.getOrderId(), null, payResult, true, null);
		}
	}

	@Override
	public void onCancel() {
		if (outer.callback != null) {
			outer.callback.onCancel();
		}
	}

	public void onOrderError(int code, String msg, WAPayOrderResult data, Throwable throwable) {
		if (outer.callback != null) {
			WAPurchaseResult payResult = new WAPurchaseResult();
			payResult.setCode(code);
			payResult.setMessage(msg);
			payResult.setPlatform("GOOGLE");
			// On error data may be null, so order fields are filled only when the server returned
			// an order; sku and extInfo always come from the flow.
			if (data != null) {
				payResult.setWAProductId(data.getProductId());
				payResult.setOrderId(data.getOrderId());
				payResult.setDefaultCurrency(data.getDefaultCurrency());
				payResult.setDefaultAmountMicro(data.getDefaultAmountMicro());
				payResult.setVirtualCoinAmount(data.getVirtualCoinAmount());
				payResult.setVirtualCurrency(data.getVirtualCurrency());
			}
			payResult.setExtInfo(outer.extInfo);
			payResult.setSku(outer.product.getProductId());
			outer.callback.onError(code, msg, payResult, throwable);
		}
	}

}
