/*
 * Reports the outcome of a verification-code send request back to FindOrUpdatePwdFragment. Success
 * only shows a toast and lets the countdown run. Cancel and error stop the countdown and restore
 * the button so the user can request again, and an error also picks a toast by code.
 */
package com.wa.sdk.wa.user.cn.ui;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.R;

class SendCodeCallback implements WACallback {
    final FindOrUpdatePwdFragment fragment;

    SendCodeCallback(FindOrUpdatePwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int errCode, String errMsg, Object originalData, Throwable throwable) {
        handleSendCodeError(errCode, errMsg, (WAResult) originalData, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        handleSendCodeSuccess(code, message, (WAResult) data);
    }

    public void handleSendCodeSuccess(int code, String message, WAResult result) {
        fragment.showToast(R.string.wa_sdk_send_validate_code_success);
    }

    @Override
    public void onCancel() {
        // Removing message 1 ends the countdown, since each tick schedules the next.
        fragment.handler.removeMessages(1);
        if (fragment.getCodeButton != null) {
            fragment.getCodeButton.setEnabled(true);
            fragment.getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
        }
    }

    public void handleSendCodeError(int code, String message, WAResult result, Throwable throwable) {
        fragment.handler.removeMessages(1);
        if (fragment.getCodeButton != null) {
            fragment.getCodeButton.setEnabled(true);
            fragment.getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
        }

        // -402 shows the network-error text, 500 the server-error text, and any other code the
        // generic send failure.
        switch (code) {
            case -402:
                fragment.showToast(R.string.wa_sdk_network_error);
                break;
            case 500:
                fragment.showToast(R.string.wa_sdk_server_error);
                break;
            default:
                fragment.showToast(R.string.wa_sdk_send_validate_code_faild);
                break;
        }
    }
}
