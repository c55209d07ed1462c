/*
 * Password reset screen: the user enters a new password twice, and the mobile and verification
 * code come from the fragment arguments. Submission checks the new password and confirmation,
 * shows a loading dialog, and calls CnUserManager.updatePassword with a SetPwdCallback that
 * finishes the flow. onDestroyView cancels any request in flight, and backing out returns to the
 * previous fragment with a cancelled result.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.cn.CnUserManager;

public class SetPwdFragment
	extends InputValidatingFragment {

	/**
	 * 根据{@link Bundle}获取一个fragment实例<br/>
	 * 如果{@code args}中包含手机号，将用该值进行重置密码操作<br/>
	 * 如果{@code args}中包含验证码，将用这个值进行重置密码操作<br/>
	 * @return {@link SetPwdFragment}实例
	 */
	public static SetPwdFragment newInstance(Bundle args) {
		SetPwdFragment fragment = new SetPwdFragment();
		if (null != args) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	private EditText newPwdInput;
	private EditText confirmPwdInput;

	private AsyncTask setPwdTask = null;
	private AsyncTask confirmTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.wa_sdk_fragment_cn_set_pwd, container, false);
		bindViews(fragView);
		return fragView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancelling here stops a request still running after the view is torn down.
		cancelTask(setPwdTask);
		cancelTask(confirmTask);
	}

	@Override
	public void onActionDone() {
		super.onActionDone();
		// Cancelled result plus pop, so leaving this screen returns to the previous fragment
		// rather than exiting the activity.
		setResultCode(Activity.RESULT_CANCELED);
		popFragment();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 标题栏返回按钮
		if (R.id.ibtn_cn_user_titlebar_back == id) {
			onActionDone();
		}
		// 提交按钮
		else if (R.id.btn_set_pwd_submit == id) {
			submitNewPassword();
		}
	}

	private void bindViews(View rootView) {
		ImageButton backButton = (ImageButton) rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
		backButton.setImageResource(R.drawable.wa_sdk_back);
		backButton.setOnClickListener(this);
		TextView titleTV = (TextView) rootView.findViewById(R.id.tv_cn_user_titlebar_title);
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(R.string.wa_sdk_rest_password);
		rootView.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

		newPwdInput = (EditText) rootView.findViewById(R.id.et_set_pwd_new);
		confirmPwdInput = (EditText) rootView.findViewById(R.id.et_set_pwd_confirm);
		applyInputFilter(newPwdInput);
		applyInputFilter(confirmPwdInput);

		View submitButton = rootView.findViewById(R.id.btn_set_pwd_submit);
		submitButton.setOnClickListener(this);
	}

	private void submitNewPassword() {
		// Both inputs are trimmed, so surrounding spaces are neither checked nor sent.
		String new_pwd = newPwdInput.getText().toString().trim();
		if (StringUtil.isEmpty(new_pwd)) {
			showToast(R.string.wa_sdk_new_password_is_empty);
		} else if (0 != checkPasswordStrength(new_pwd)) {
			showToast(R.string.wa_sdk_please_enter_right_psw);
		} else {
			String confirm_pwd = confirmPwdInput.getText().toString().trim();
			if (StringUtil.isEmpty(confirm_pwd)) {
				showToast(R.string.wa_sdk_please_enter_confirm_password);
			} else if (!confirm_pwd.equals(new_pwd)) {
				showToast(R.string.wa_sdk_password_is_diff);
			} else {

				// No cancel listener is passed, so this dialog has no cancel handling of its own
				// here; SetPwdCallback closes it on success, error or cancel.
				showLoadingDialog(getString(R.string.wa_sdk_update_password_loading), false, false, null);
				boolean enableCache = false;
				String mobile = "";
				String code = "";
				Bundle args = getArguments();
				// Missing arguments or keys leave cache disabled and the mobile and code as empty
				// strings.
				if (null != args) {
					enableCache = args.getBoolean("extra_enable_cache", false);
					mobile = args.getString("extra_mobile", "");
					code = args.getString("extra_verification_code", "");
				}
				// The fragment passes only the mobile, the new password and the code from its
				// arguments; the first argument is null and the fifth is the constant 1.
				setPwdTask = CnUserManager.getInstance().updatePassword(null, mobile, new_pwd, code, 1, enableCache, new SetPwdCallback(this));
			}
		}

	}
}
