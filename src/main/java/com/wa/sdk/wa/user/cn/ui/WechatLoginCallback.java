/*
 * Handles the WeChat login started by LoginWayFragment through WAUserProxy. Success clears the
 * stored last login, returns the result with RESULT_OK and closes the activity. An error returns
 * RESULT_FIRST_USER with a result holding the error code and message and shows a toast. Cancel
 * sets RESULT_CANCELED. Neither error nor cancel closes the activity, so the user stays on the
 * list.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.LastLoginStore;

class WechatLoginCallback implements WACallback {

    final LoginWayFragment fragment;

    WechatLoginCallback(LoginWayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int errCode, String errMsg, Object originalData, Throwable throwable) {
        handleWechatLoginError(errCode, errMsg, (WALoginResult) originalData, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        handleWechatLoginSuccess(code, message, (WALoginResult) data);
    }

    public void handleWechatLoginSuccess(int code, String message, WALoginResult result) {
        fragment.dismissLoadingDialog();
        Bundle extras = fragment.getArguments();
        if (extras == null) {
            extras = new Bundle();
        }
        //登录成功，清除上次登录信息
        new LastLoginStore(fragment.getActivity()).clear();

        //登录成功，设置结果并结束
        extras.putParcelable("extra_login_result_data", result);
        // No bind-mobile or real-name step follows on this path; the result goes straight back and
        // the activity closes.
        Intent data = new Intent();
        data.putExtras(extras);
        fragment.setResultWithData(Activity.RESULT_OK, data);

        //直接结束
        fragment.exitActivity();
    }

    @Override
    public void onCancel() {
        fragment.dismissLoadingDialog();
        fragment.showToast(R.string.wa_sdk_login_cancel);
        fragment.setResultCode(Activity.RESULT_CANCELED);
    }

    public void handleWechatLoginError(int errCode, String errMsg, WALoginResult originalData, Throwable throwable) {
        fragment.dismissLoadingDialog();
        //登录失败，设置结果
        WALoginResult result = originalData;
        // A missing result is replaced so the error code and message can still be returned.
        if (result == null) {
            result = new WALoginResult();
        }
        result.setCode(errCode);
        result.setMessage(errMsg);
        Bundle extras = fragment.getArguments();
        if (extras == null) {
            extras = new Bundle();
        }
        // Unlike the guest error path, the failure intent carries all the arguments plus the
        // result.
        extras.putParcelable("extra_login_result_data", result);

        Intent data = new Intent();
        data.putExtras(extras);
        fragment.setResultWithData(Activity.RESULT_FIRST_USER, data);

        //显示登录失败
        switch (errCode) {
            // The toast is chosen after the result is set: -402 shows the network-error text, 500
            // the server-error text, and any other code the login failure.
            case -402:
                fragment.showToast(R.string.wa_sdk_network_error);
                break;
            case 500:
                fragment.showToast(R.string.wa_sdk_server_error);
                break;
            default:
                fragment.showToast(R.string.wa_sdk_login_faild);
                break;
        }
    }
}
