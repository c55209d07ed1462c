/*
 * Reports the outcome of RegisterFragment's send-code request. On success it shows a toast and
 * leaves the countdown running. On error or cancel it removes the fragment's pending what-1
 * countdown messages and re-enables the get-code button, so the user can ask again at once. Errors
 * are then mapped to a network, server or generic message.
 */
package com.wa.sdk.wa.user.cn.ui;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.R;

class SendCodeCallback2 implements WACallback {

	final RegisterFragment fragment;

	SendCodeCallback2(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	public void handleSuccess(int action, String obj, WAResult data) {
		// The countdown is deliberately left running, so the button stays disabled until it ends.
		fragment.showToast(R.string.wa_sdk_send_validate_code_success);
	}

	@Override
	public void onError(int code, String msg, Object obj, Throwable t) {
		handleError(code, msg, (WAResult) obj, t);
	}

	@Override
	public void onSuccess(int action, String obj, Object data) {
		handleSuccess(action, obj, (WAResult) data);
	}

	@Override
	public void onCancel() {
		// 一旦取消发送验证码，取消倒计时
		fragment.handler.removeMessages(1);
		if (fragment.getCodeButton != null) {
			fragment.getCodeButton.setEnabled(true);
			fragment.getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
		}
	}

	public void handleError(int code, String msg, WAResult data, Throwable t) {

		// 发送验证码失败，取消倒计时
		fragment.handler.removeMessages(1);
		if (fragment.getCodeButton != null) {
			fragment.getCodeButton.setEnabled(true);
			fragment.getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
		}

		// Codes match RegisterCallback: -402 network, 500 server, anything else a send failure.
		switch (code) {
			case -402: {
				fragment.showToast(R.string.wa_sdk_network_error);
			}
				break;
			case 500: {
				fragment.showToast(R.string.wa_sdk_server_error);
			}
				break;
			default: {
				fragment.showToast(R.string.wa_sdk_send_validate_code_faild);
			}
		}
	}
}
