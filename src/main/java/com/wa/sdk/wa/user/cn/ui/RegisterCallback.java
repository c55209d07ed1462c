/*
 * Handles the result of the register request that RegisterFragment starts, and dismisses the
 * fragment's loading dialog on every outcome. On success it caches the mobile, parses the returned
 * data as a "WINGA" login, and adds the result to the fragment's argument bundle under
 * "extra_login_result_data" with RESULT_OK. It then either pushes RealNameAuthFragment with that
 * same bundle or exits the activity.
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
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.user.cn.CnUserManager;

class RegisterCallback implements WACallback {

	final RegisterFragment fragment;

	final String mobile;

	RegisterCallback(RegisterFragment fragment, String mobile) {
		this.fragment = fragment;
		this.mobile = mobile;
	}

	@Override
	public void onError(int code, String msg, Object obj, Throwable t) {
		handleError(code, msg, (WAResult) obj, t);

	}

	@Override
	public void onSuccess(int code, String msg, Object res) {
		handleSuccess(code, msg, (WAResult) res);
	}

	public void handleSuccess(int code, String obj, WAResult data) {
		fragment.dismissLoadingDialog();

		// A success callback without a WAResult is still treated as a failed registration.
		if (null == data) {
			fragment.showToast(R.string.wa_sdk_register_faild);
		} else {

			// 成功后保存用户名至Cache
			CnUserManager.getInstance().getUserCache().saveMobile(mobile);

			// 登录用户
			WALoginResult userData = CnUserManager.getInstance().parseLoginResult("WINGA", (String) data.getData());

			// The mobile was saved before this check, so it stays cached even when the login data
			// fails to parse.
			if (null == userData) {
				LogUtil.e(WAConstants.TAG, "CNRegisterFragment--" + "Register failed: " + obj);
				fragment.showToast(R.string.wa_sdk_register_faild);
			} else {

				Intent intent = new Intent();

				Bundle extras = fragment.getArguments();
				if (null == extras) {
					extras = new Bundle();
				}
				// 结果数据
				extras.putParcelable("extra_login_result_data", userData);
				intent.putExtras(extras);
				// RESULT_OK is set before deciding on real-name auth. The login_rna value then
				// passes through unchanged as the real-name type, so RealNameAuthFragment shows
				// its skip button for 1 and hides it for 2.
				fragment.setResultWithData(Activity.RESULT_OK, intent);

				// 检查是否需要实名认证
				// login_rna为1：需要实名认证且可跳过
				// login_rna为2：需要强制实名认证
				if (1 == userData.getUserStatus() && (1 == userData.getLoginRna() || 2 == userData.getLoginRna())) {
					extras.putInt("extra_real_name_type", userData.getLoginRna());
					fragment.pushFragment(RealNameAuthFragment.newInstance(extras));
				} else {
					fragment.exitActivity();
				}
			}
		}
	}

	@Override
	public void onCancel() {
		fragment.dismissLoadingDialog();
	}

	public void handleError(int code, String obj, WAResult data, Throwable t) {
		fragment.dismissLoadingDialog();

		// -402 maps to a network message and 500 to a server message; every other code, including
		// ones from a failed parse upstream, gets the generic registration failure text.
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
				fragment.showToast(R.string.wa_sdk_register_faild);
			}
		}
	}

}
