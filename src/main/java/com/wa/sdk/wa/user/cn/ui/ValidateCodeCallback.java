/*
 * Reports the verification-code request started by BindMobileFragment. Success only shows a toast
 * and leaves the countdown running. Failure and cancel remove the pending what=1 message to stop
 * the countdown, then restore the button so the user can ask again at once. Failures also get a
 * toast chosen by error code.
 */
package com.wa.sdk.wa.user.cn.ui;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.R;

class ValidateCodeCallback implements WACallback {
    final BindMobileFragment fragment;

    ValidateCodeCallback(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String msg, Object vo, Throwable throwable) {
        onCodeFailed(code, msg, (WAResult) vo, throwable);
    }

    @Override
    public void onSuccess(int resultCode, String msg, Object vo) {
        onCodeSent(resultCode, msg, (WAResult) vo);
    }

    public void onCodeSent(final int resultCode, final String msg, final WAResult result) {
        fragment.showToast(R.string.wa_sdk_send_validate_code_success);
    }

    @Override
    public void onCancel() {
        fragment.handler.removeMessages(1);
        if (fragment.getCodeButton != null) {
            fragment.getCodeButton.setEnabled(true);
            fragment.getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
        }
    }

    public void onCodeFailed(final int errorCode, final String msg,
                             final WAResult result, Throwable e) {
        // Stopping the countdown first keeps a queued tick from disabling the button again after
        // it is reset.
        fragment.handler.removeMessages(1);
        if (fragment.getCodeButton != null) {
            fragment.getCodeButton.setEnabled(true);
            fragment.getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
        }

        // -402 means a network error and 500 a server error; any other code gets the generic
        // send-failed toast.
        switch (errorCode) {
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
