package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;

/**
 * Answers the caller of a purchase once its report is done: the purchase's own outcome, except
 * that a paid purchase whose report failed answers -507 (reported later from the cache), and one
 * that the back end did not verify answers -508.
 */
class ReportCallback implements WACallback {
	final GooglePayManager2 outer;
	final WACallback callback;
	final WAPurchaseResult result;

	ReportCallback(GooglePayManager2 outer, WACallback callback, WAPurchaseResult result) {
		super();
		this.outer = outer;
		this.callback = callback;
		this.result = result;
	}

	@Override
	public void onSuccess(int code, String msg, Object data) {
		if (result.getCode() == 200 && ((WAPayReportResult) data).getOrderStatus() != WAPayReportResult.ORDER_STATUS_SUCCESS) {
			answer(CODE_PAY_CHECKING_FAILED, "Purchase not verified: " + msg);
		} else {
			answer(result.getCode(), result.getMessage());
		}
	}

	@Override
	public void onCancel() {
		answer(result.getCode(), result.getMessage());
	}

	@Override
	public void onError(int errorCode, String msg, Object data, Throwable throwable) {
		if (result.getCode() == 200) {
			answer(CODE_PAY_WITHOUT_REPORT, "Purchase not reported yet: " + msg);
		} else {
			answer(result.getCode(), result.getMessage());
		}
	}

	private void answer(int code, String msg) {
		if (callback == null) {
			return;
		}
		if (code == 200) {
			callback.onSuccess(code, msg, result);
		} else if (code == CODE_CANCELED) {
			callback.onCancel();
		} else {
			callback.onError(code, msg, result, null);
		}
	}
}
