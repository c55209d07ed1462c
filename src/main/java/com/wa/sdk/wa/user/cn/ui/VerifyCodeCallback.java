/*
 * Handles the outcome of verifying an SMS code for FindOrUpdatePwdFragment. Every path first
 * closes the loading dialog. Success passes the verified mobile and code on to SetPwdFragment, and
 * an error shows a toast chosen by code and stays on the screen.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.os.Bundle;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.R;

class VerifyCodeCallback implements WACallback {
    final FindOrUpdatePwdFragment fragment;
    final String mobile;
    /**
     * These are the values sent for verification, kept so they can be handed on unchanged after
     * success.
     */
    final String code;

    VerifyCodeCallback(FindOrUpdatePwdFragment fragment, String mobile, String code) {
        this.fragment = fragment;
        this.mobile = mobile;
        this.code = code;
    }

    @Override
    public void onError(int errCode, String errMsg, Object originalData, Throwable throwable) {
        handleVerifyError(errCode, errMsg, (WAResult) originalData, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        handleVerifySuccess(code, message, (WAResult) data);
    }

    public void handleVerifySuccess(int code, String message, WAResult result) {
        fragment.cancelLoadingDialog();
        Bundle extras = fragment.getArguments();
        if (extras == null) {
            extras = new Bundle();
        }
        // Both values are written into the fragment's arguments bundle, or into a new one when
        // there are none, and forwarded as SetPwdFragment's arguments.
        extras.putString("extra_mobile", mobile);
        extras.putString("extra_verification_code", this.code);
        fragment.pushFragment(SetPwdFragment.newInstance(extras));
    }

    @Override
    public void onCancel() {
        fragment.cancelLoadingDialog();
    }

    public void handleVerifyError(int errCode, String errMsg, WAResult result, Throwable throwable) {
        fragment.cancelLoadingDialog();

        // -402 shows the network-error text, 500 the server-error text, and any other code the
        // invalid-code text.
        switch (errCode) {
            case -402:
                fragment.showToast(R.string.wa_sdk_network_error);
                break;
            case 500:
                fragment.showToast(R.string.wa_sdk_server_error);
                break;
            default:
                fragment.showToast(R.string.wa_sdk_validate_code_error);
                break;
        }
    }
}
