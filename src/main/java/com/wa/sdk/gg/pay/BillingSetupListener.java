/*
 * Receives the billing helper's setup outcome and service disconnects in one of two modes. Built
 * with a GooglePayManager, it only records setup state on that manager and, on success, starts an
 * async inventory query with the manager's inventory listener. Built with a GooglePayManager2, it
 * records setup state there and turns the result into success or error calls on the caller's
 * WACallback.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.gg.pay.billing.BillingResult;
import com.wa.sdk.gg.pay.billing.SetupFinishedListener;

class BillingSetupListener implements SetupFinishedListener {
	final WACallback callback;
	final GooglePayManager2 outer;
	/**
	 * Non-null only in the GooglePayManager mode; then outer and callback are null, and both
	 * methods return early before touching them.
	 */
	GooglePayManager manager;

	/**
	 * For GooglePayManager's own helper: once it is set up, the queue may consume, and the owned
	 * purchases are reported again (InventoryListener).
	 */
	BillingSetupListener(GooglePayManager manager) {
		this(null, null);
		this.manager = manager;
	}

	BillingSetupListener(GooglePayManager2 outer, WACallback callback) {
		super();
		this.outer = outer;
		this.callback = callback;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
        LogUtil.d(GGSdkConfig.logTag, "WAGoogleIab-onIabSetupFinished:" + result.getResponse() + "-" + result.getMessage());
		if (manager != null) {
			manager.setupDone = result.isSuccess();
			if (manager.setupDone) {
				manager.billingHelper.queryInventoryAsync(false, null, manager.inventoryListener);
			}
			return;
		}
		outer.setupDone = result.isSuccess();
		if (callback != null) {
			if (outer.setupDone) {
				callback.onSuccess(200, "Google billing initialized success", null);

				PayLogger.log("Initialize", "Google billing initialized success");
			} else {
				// Maps known billing response codes to SDK error codes; for example, response 7
				// becomes -505. Any unlisted response, such as 2 or 6, falls back to 400.
				int errorCode = 400;
				switch (result.getResponse()) {
					case 1: {
						errorCode = -100;
					}break;
					case 3: {
						errorCode = -502;
					}break;
					case 4: {
						errorCode = -503;
					}break;
					case 5: {
						errorCode = -504;
					}break;
					case 7: {
						errorCode = -505;
					}break;
					case 8: {
						errorCode = -506;
					}break;
					default: {
						errorCode = 400;
					}
				}
				PayLogger.log("Initialize", "Google billing initialize failed: " + result.getMessage());
				callback.onError(errorCode, result.getMessage(), null, null);
			}
		}
	}

	@Override
	public void onServiceDisconnected() {
		if (manager != null) {
			manager.setupDone = false;
			return;
		}
		outer.setupDone = false;

		// Unlike onSetupFinished, this path does not check callback for null, so the
		// GooglePayManager2 mode needs a non-null callback here.
		callback.onError(WACallback.CODE_PAY_SERVICE_DISCONNECTED, "Google billing service disconnected.", null, null);
		PayLogger.log("Initialize", "Google billing service disconnected.");
	}

}
