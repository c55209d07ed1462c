/*
 * Receives the outcome of the account and password login started by AccountLoginFragment and
 * decides where the flow goes next. On success it turns the returned data into a login result
 * through a token login, remembers the typed username and records an OK result for the activity.
 * It then opens real-name auth or the bind-mobile tips, or closes the activity. Failures and
 * cancels dismiss the loading dialog and report either through a toast or through a cancelled
 * result.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkLogTags;
import com.wa.sdk.wa.user.cn.CnUserManager;

/**
 * Holds the fragment to drive and the username typed for this attempt, which is stored only after
 * the login fully succeeds.
 */
class AccountLoginCallback implements WACallback {
    final AccountLoginFragment fragment;
    final String username;

    AccountLoginCallback(AccountLoginFragment fragment, String username) {
        this.fragment = fragment;
        this.username = username;
    }

    @Override
    public void onError(int code, String msg, Object vo, Throwable throwable) {
        onLoginFailed(code, msg, (WAResult) vo, throwable);
    }

    @Override
    public void onSuccess(int resultCode, String msg, Object vo) {
        onLoginSucceeded(resultCode, msg, (WAResult) vo);
    }

    public void onLoginSucceeded(final int resultCode, final String msg, final WAResult result) {
        fragment.dismissLoadingDialog();
        // A success callback without a result object is treated as a failed login.
        if (result == null) {
            LogUtil.e(SdkLogTags.TAG, "CNAccountLoginFragment--Login failed: " + msg);
            fragment.showToast(R.string.wa_sdk_login_faild);
            return;
        }
        // The result data is used as a token string for the "WINGA" login way; a null login result
        // from it also counts as failure.
        WALoginResult loginResult = CnUserManager.getInstance().loginWithToken(
                "WINGA", (String) result.getData());
        if (loginResult == null) {
            LogUtil.e(SdkLogTags.TAG, "CNAccountLoginFragment--Login failed: " + msg);
            fragment.showToast(R.string.wa_sdk_login_faild);
            return;
        }
        // 保存本次输入的用户名
        CnUserManager.getInstance().getLastLoginStore().saveLastUsername(username);

        Intent retIntent = new Intent();
        // The fragment's own arguments are reused, so whatever the caller passed in travels on to
        // the next screen with the login result added.
        Bundle data = fragment.getArguments();
        if (data == null) {
            data = new Bundle();
        }
        data.putParcelable("extra_login_result_data", loginResult);
        retIntent.putExtras(data);

        // The OK result is set before any navigation, so it is already in place when the later
        // screens take over.
        fragment.setResultWithData(Activity.RESULT_OK, retIntent);

        if (loginResult.isBindMobile()) {
            // 已绑定手机
            if (1 == loginResult.getUserStatus()
                    && (1 == loginResult.getLoginRna() || 2 == loginResult.getLoginRna())) {
                // 认证状态
                data.putInt("extra_real_name_type", loginResult.getLoginRna());
                fragment.pushFragment(RealNameAuthFragment.newInstance(data));
            } else {
                fragment.exitActivity();
            }
        } else {
            // 绑定手机
            fragment.pushFragment(BindMobileTipsFragment.newInstance(data));
        }
    }

    @Override
    public void onCancel() {
        fragment.dismissLoadingDialog();
        fragment.setResultCode(Activity.RESULT_CANCELED);
    }

    public void onLoginFailed(final int errorCode, final String msg,
                              final WAResult result, Throwable e) {
        fragment.dismissLoadingDialog();

        LogUtil.e(SdkLogTags.TAG, "CNAccountLoginFragment--Login failed: " + msg);

        // -402 maps to a network-error toast and 500 to a server-error toast; any other code gets
        // the generic login-failed toast.
        switch (errorCode) {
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
