/*
 * Receives the outcome of a mobile-binding request made from BindMobileFragment and decides what
 * follows. A missing result or an error only shows a failure toast and leaves the user on the bind
 * screen. A result marks the activity result OK, then either pushes real-name verification or
 * closes the activity. That choice uses the login result from the extras or, failing that, the
 * stored last login.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.LastLoginStore;

class BindResultCallback implements WACallback {

    final BindMobileFragment fragment;
    final Bundle extras;

    BindResultCallback(BindMobileFragment fragment, Bundle extras) {
        this.fragment = fragment;
        this.extras = extras;
    }

    @Override
    public void onError(int errCode, String errMsg, Object originalData, Throwable throwable) {
        handleLoginError(errCode, errMsg, (WAResult) originalData, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        handleLoginResult(code, message, (WAResult) data);
    }

    public void handleLoginResult(int code, String message, WAResult result) {
        if (result == null) {
            fragment.showToast(R.string.wa_sdk_bind_faild);
            return;
        }
        Intent data = new Intent();
        // The intent carries the fragment's current arguments, which need not be the same bundle
        // as the extras held by this callback.
        data.putExtras(fragment.getArguments());
        fragment.setResultWithData(Activity.RESULT_OK, data);

        //实名验证
        WALoginResult lastResult = extras.getParcelable("extra_login_result_data");
        if (lastResult == null) {
            // Falls back to the persisted last login when the extras carry none.
            lastResult = new LastLoginStore(fragment.getActivity()).getLastLoginResult();
        }

        if (lastResult == null) {
            //结束
            fragment.setResultCode(Activity.RESULT_FIRST_USER);
            fragment.exitActivity();
        } else {
            // Same rule as the other screens: user status 1 with login RNA 1 or 2 leads to
            // real-name verification of that type.
            if (1 == lastResult.getUserStatus() && (1 == lastResult.getLoginRna() || 2 == lastResult.getLoginRna())) {
                //做实名验证
                extras.putInt("extra_real_name_type", lastResult.getLoginRna());
                fragment.pushFragment(RealNameAuthFragment.newInstance(extras));
            } else {
                //结束
                fragment.exitActivity();
            }
        }
    }

    @Override
    public void onCancel() {
    }

    public void handleLoginError(int code, String message, WAResult result, Throwable throwable) {
        fragment.showToast(R.string.wa_sdk_bind_faild);
    }
}
