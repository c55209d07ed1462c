/*
 * Registration screen that takes a mobile number, an SMS verification code and a password.
 * Requesting a code disables the button and starts a 60-second countdown driven by this fragment's
 * Handler: each message with what 1 carries the remaining seconds in arg1. At the same time it
 * sends the code through CnUserManager with a SendCodeCallback2, which stops the countdown if
 * sending fails or is cancelled. Submitting validates all three fields, shows a loading dialog and
 * calls register with a RegisterCallback. onDestroyView removes pending countdown messages and
 * cancels both requests.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.cn.CnUserManager;

import java.util.Locale;

public class RegisterFragment
	extends InputValidatingFragment
	implements Handler.Callback {

	/**
	 * {@link RegisterFragment}构建参数
	 */
	public static RegisterFragment newInstance(Bundle args) {
		RegisterFragment fragment = new RegisterFragment();
		if (null != args) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	/**
	 * The fragment itself is the Handler callback. SendCodeCallback2 also reads this field to
	 * remove countdown messages, which is why it is package-private.
	 */
	Handler handler = new Handler(this);

	/**
	 * Read in onCreate, before any view exists, and formatted with the remaining seconds as a
	 * string.
	 */
	private String countdownFormat;

	private EditText mobileInput;
	/**
	 * Package-private because SendCodeCallback2 re-enables it when a send fails or is cancelled;
	 * the null checks guard calls made without a bound view.
	 */
	Button getCodeButton;
	private EditText codeInput;
	EditText pwdInput;

	private AsyncTask getCodeTask = null;
	AsyncTask registerTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		countdownFormat = getString(R.string.wa_sdk_request_validate_code_need_time);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.wa_sdk_fragment_cn_register, container, false);

		bindViews(fragView);

		return fragView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removing what-1 messages stops the countdown from rescheduling itself and touching the
		// button after the view is gone.
		handler.removeMessages(1);
		cancelTask(getCodeTask);
		cancelTask(registerTask);
	}

	@Override
	public void onActionDone() {
		super.onActionDone();
		// Unlike RealNameAuthFragment, this returns to the previous fragment instead of exiting
		// the activity.
		setResultCode(Activity.RESULT_CANCELED);
		popFragment();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1: {// 获取验证码超时处理
				// Worked trace: the first message carries 60, so the label shows 59, then 58, and
				// so on; the message carrying 1 shows 0. The one carrying 0 gives -1 and restores
				// the button, about 61 seconds after the click.
				int sec = msg.arg1 - 1;
				if (sec < 0) {// 计时器走完， restore button view
					if (getCodeButton != null) {
						getCodeButton.setEnabled(true);
						getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
					}
				} else {// show countdown on button label
					if (getCodeButton != null) {
						getCodeButton.setEnabled(false);
						getCodeButton.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(sec)));
					}

					// 每秒发送一次消息，用于倒计时刷新界面
					handler.sendMessageDelayed(handler.obtainMessage(msg.what, sec, 0), 1000);
				}
			}
				return true;

			default:
				// Any other message code pops this fragment and reports the message as unhandled.
				popFragment();
				return false;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 标题栏返回按钮
		if (R.id.ibtn_cn_user_titlebar_back == id) {
			onActionDone();
		}
		// 获取验证码按钮
		else if (R.id.btn_register_get_verification_code == id) {
			requestVerificationCode();
		}
		// 提交按钮
		else if (R.id.btn_register_submit == id) {
			submitRegister();
		}
	}

	private void bindViews(View rootView) {
		ImageButton backButton = (ImageButton) rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
		backButton.setImageResource(R.drawable.wa_sdk_back);
		backButton.setOnClickListener(this);
		TextView titleTV = (TextView) rootView.findViewById(R.id.tv_cn_user_titlebar_title);
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(R.string.wa_sdk_register);
		rootView.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

		mobileInput = (EditText) rootView.findViewById(R.id.et_register_mobile);

		getCodeButton = (Button) rootView.findViewById(R.id.btn_register_get_verification_code);
		getCodeButton.setOnClickListener(this);

		codeInput = (EditText) rootView.findViewById(R.id.et_register_verification_code);

		pwdInput = (EditText) rootView.findViewById(R.id.et_register_pwd);
		applyInputFilter(pwdInput);

		View submitButton = rootView.findViewById(R.id.btn_register_submit);
		submitButton.setOnClickListener(this);

		ToggleButton pwdVisibleTButton = (ToggleButton) rootView.findViewById(R.id.tbtn_register_pwd_visibility);
		pwdVisibleTButton.setOnCheckedChangeListener(new PwdVisibilityListener(this));
	}

	private void requestVerificationCode() {
		String mobile = mobileInput.getText().toString().trim();
		if (isValidPhone(mobile)) {
			// The verification type defaults to 2 when arguments are absent or lack the key.
			int type = 2;
			Bundle args = getArguments();
			if (null != args) {
				// 获取verification type
				type = args.getInt("extra_verification_type", 2);
			}

			int seconds = 60;// seconds
			// disable button, flag timing
			getCodeButton.setEnabled(false);
			getCodeButton.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(seconds)));

			// 发送消息给Handler
			handler.sendMessageDelayed(handler.obtainMessage(1, seconds, 0), 1000);
			// 发送验证码
			getCodeTask = CnUserManager.getInstance().sendVerificationCode(mobile, type, new SendCodeCallback2(this));
		}
	}

	private void submitRegister() {
		String mobile = mobileInput.getText().toString().trim();
		if (isValidPhone(mobile)) {
			String code = codeInput.getText().toString().trim();
			if (StringUtil.isEmpty(code)) {
				showToast(R.string.wa_sdk_validate_code_is_empty);
			} else {
				// check pwd
				String pwd = pwdInput.getText().toString().trim();
				// Only a strength result of 0 is accepted; any other value blocks submission with
				// the same message.
				if (0 != checkPasswordStrength(pwd)) {
					showToast(R.string.wa_sdk_please_enter_right_psw);
				} else {
					boolean enableCache = false;
					Bundle args = getArguments();
					if (null != args) {
						enableCache = args.getBoolean("extra_enable_cache", false);
					}

					// show loading dialog
					showLoadingDialogDefault(getString(R.string.wa_sdk_registering), new RegisterCancelListener(this));
					// 用户注册
					registerTask = CnUserManager.getInstance().register(mobile, pwd, code, enableCache, new RegisterCallback(this, mobile));
				}
			}
		}
	}
}
