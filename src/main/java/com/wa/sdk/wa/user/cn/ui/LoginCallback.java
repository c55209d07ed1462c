/*
 * Handles the result of the CnUserManager login started from LoginWayFragment and routes to the
 * next screen. A result is added to the fragment's arguments and returned with RESULT_OK. An
 * unbound mobile then leads to BindMobileTipsFragment, and a bound one to real-name verification
 * or closing. Errors return RESULT_FIRST_USER with a login result carrying the error code and
 * message and close the activity; cancel closes with RESULT_CANCELED.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkLogTags;
import com.wa.sdk.wa.user.cn.CnUserManager;

class LoginCallback implements WACallback {

    final LoginWayFragment fragment;

    LoginCallback(LoginWayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int errCode, String errMsg, Object originalData, Throwable throwable) {
        handleLoginError(errCode, errMsg, (WALoginResult) originalData, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        handleLoginSuccess(code, message, (WALoginResult) data);
    }

    public void handleLoginSuccess(int code, String message, WALoginResult result) {
        fragment.dismissLoadingDialog();
        if (result == null) {
            //显示登录失败
            LogUtil.e(SdkLogTags.TAG,"WAUserManagerView--"+ fragment.getString(R.string.wa_sdk_login_faild));
            fragment.showToast(R.string.wa_sdk_login_faild);
        } else {
            // The login manager is cleared only when a result exists.
            CnUserManager.getInstance().getLoginManager().clear();
            //登录成功，设置结果
            Intent data = new Intent();
            Bundle extras = fragment.getArguments();
            if (extras == null) {
                extras = new Bundle();
            }
            // The result is stored in the arguments bundle itself, so the next fragment pushed
            // with these extras sees it; BindMobileTipsFragment reads it when its countdown ends.
            extras.putParcelable("extra_login_result_data", result);
            data.putExtras(extras);
            fragment.setResultWithData(Activity.RESULT_OK, data);

            // With a bound mobile, real-name verification follows only for user status 1 and login
            // RNA 1 or 2; otherwise the activity closes. Without one, the bind tips screen comes
            // next.
            if (result.isBindMobile()) {
                //已绑定手机号，需要时做实名验证，否则结束
                if (1 == result.getUserStatus() && (1 == result.getLoginRna() || 2 == result.getLoginRna())) {
                    //做实名验证
                    extras.putInt("extra_real_name_type", result.getLoginRna());
                    fragment.pushFragment(RealNameAuthFragment.newInstance(extras));
                } else {
                    //直接结束
                    fragment.exitActivity();
                }
            } else {
                //跳转到绑定手机号界面
                fragment.pushFragment(BindMobileTipsFragment.newInstance(extras));
            }
        }
    }

    @Override
    public void onCancel() {
        fragment.dismissLoadingDialog();
        fragment.showToast(R.string.wa_sdk_login_cancel);
        fragment.setResultCode(Activity.RESULT_CANCELED);
        fragment.exitActivity();
    }

    public void handleLoginError(int code, String message, WALoginResult result, Throwable throwable) {
        fragment.dismissLoadingDialog();
        //显示登录失败
        fragment.showToast(R.string.wa_sdk_login_faild);

        //登录失败，设置结果并结束
        Intent data = new Intent();
        // An error without data still yields a result object, so the caller always finds
        // extra_login_result_data holding the code and message.
        if (result == null) {
            result = new WALoginResult();
        }
        result.setCode(code);
        result.setMessage(message);
        // Unlike success, this intent carries only the result, not the fragment's other arguments.
        data.putExtra("extra_login_result_data", result);
        fragment.setResultWithData(Activity.RESULT_FIRST_USER, data);
        fragment.exitActivity();
    }
}
