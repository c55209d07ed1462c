/*
 * Handles the result of SetPwdFragment's password update and cancels its loading dialog on every
 * outcome. A non-null result is parsed as a "WINGA" login and added to the fragment's argument
 * bundle under "extra_login_result_data" with RESULT_OK. The callback then either pushes
 * RealNameAuthFragment with that bundle or exits the activity, using the same user-status and
 * login_rna test as registration.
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

class SetPwdCallback implements WACallback {

	final SetPwdFragment fragment;

	SetPwdCallback(SetPwdFragment fragment) {
		this.fragment = fragment;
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
		fragment.cancelLoadingDialog();

		// A success callback with no WAResult is logged with the server message and shown as an
		// update failure.
		if (null == data) {
			LogUtil.e(WAConstants.TAG, "CNSetPwdFragment--" + "Update password: " + obj);
			fragment.showToast(R.string.wa_sdk_update_password_faild);
		} else {
			WALoginResult userData = CnUserManager.getInstance().parseLoginResult("WINGA", (String) data.getData());
			// Parsing failure is reported the same way as a missing result.
			if (null == userData) {
				LogUtil.e(WAConstants.TAG, "CNSetPwdFragment--" + "Update password failed: " + obj);
				fragment.showToast(R.string.wa_sdk_update_password_faild);
			} else {

				Intent intent = new Intent();

				Bundle extras = fragment.getArguments();
				if (null == extras) {
					extras = new Bundle();
				}
				// 结果数据
				extras.putParcelable("extra_login_result_data", userData);
				intent.putExtras(extras);
				// RESULT_OK is set first; a login_rna of 1 or 2 is passed on unchanged as the
				// real-name type, otherwise the activity exits with this result.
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
		fragment.cancelLoadingDialog();
	}

	public void handleError(int code, String obj, WAResult data, Throwable t) {
		fragment.cancelLoadingDialog();
		// -402 maps to a network message and 500 to a server message; all other codes show the
		// update-failure text.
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
				fragment.showToast(R.string.wa_sdk_update_password_faild);
			}
		}
	}
}
