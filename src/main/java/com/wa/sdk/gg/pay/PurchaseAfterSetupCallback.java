package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

/**
 * Answers the setup that purchase() starts when billing is not set up: once it is, the purchase
 * starts again; otherwise the caller gets the setup's answer.
 */
class PurchaseAfterSetupCallback implements WACallback {
	final GooglePayManager2 outer;
	final Activity activity;
	final String waProductId;
	final String extInfo;
	final WACallback callback;

	PurchaseAfterSetupCallback(GooglePayManager2 outer, Activity activity, String waProductId, String extInfo, WACallback callback) {
		super();
		this.outer = outer;
		this.activity = activity;
		this.waProductId = waProductId;
		this.extInfo = extInfo;
		this.callback = callback;
	}

	@Override
	public void onSuccess(int code, String msg, Object data) {
		outer.purchase(activity, waProductId, extInfo, callback);
	}

	@Override
	public void onCancel() {
		if (callback != null) {
			callback.onCancel();
		}
	}

	@Override
	public void onError(int errorCode, String msg, Object data, Throwable throwable) {
		if (callback != null) {
			callback.onError(errorCode, msg, null, throwable);
		}
	}
}
