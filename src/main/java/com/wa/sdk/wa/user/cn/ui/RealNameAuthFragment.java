/*
 * Collects a national ID number and real name, checks them locally, then starts a RealNameAuthTask
 * with the login platform and token. The platform and token come from the fragment arguments or,
 * if the platform is missing there, from LastLoginStore. The "extra_real_name_type" argument
 * controls two things: whether bindViews shows the skip button (type 1), and how onActionDone
 * reports leaving the screen (type 2 sets a cancelled result; any other type returns the arguments
 * with result code 2). onDestroyView cancels any submission still in flight.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.core.SdkConfigManager;
import com.wa.sdk.wa.user.LastLoginStore;

public class RealNameAuthFragment
	extends BaseFragment {

	/**
	 * 根据{@link Bundle}获取一个fragment实例<br/>
	 * @param args 构建参数：登录平台、登录token、当前实名认证类型<br/>
	 *            实名认证类型 1&nbsp;：可以跳过实名认证<br/>
	 *            实名认证类型 2&nbsp;：强制实名认证<br/>
	 * @return {@code RealNameAuthFragment}实例
	 */
	public static RealNameAuthFragment newInstance(Bundle args) {
		// The bundle is stored as given, so a null bundle leaves the fragment without arguments;
		// onActionDone then sets no result and bindViews leaves the skip button as the layout
		// defines it.
		RealNameAuthFragment fragment = new RealNameAuthFragment();
		fragment.setArguments(args);
		return fragment;
	}

	// 身份证
	private EditText idNumberInput;
	// 会员真实姓名
	private EditText nameInput;
	/**
	 * Set only by submitAuth once every input check passes; it stays null until then, and
	 * onDestroyView hands it to cancelTask.
	 */
	private AsyncTask authTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.wa_sdk_fragment_real_name_auth, container, false);
		bindViews(fragView);
		return fragView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels an auth request still pending when the view is torn down.
		cancelTask(authTask);
	}

	@Override
	public void onActionDone() {
		super.onActionDone();

		Bundle extras = getArguments();
		// With no arguments at all, no result is set before the activity exits.
		if (null != extras) {
			// A missing key defaults to 2 here, but bindViews defaults the same key to 1. With
			// arguments that lack the key, the skip button is therefore shown, yet backing out
			// still reports RESULT_CANCELED.
			int type = extras.getInt("extra_real_name_type", 2);
			// 如果是强制实名认证的话则setResult
			if (2 == type) {
				setResultCode(Activity.RESULT_CANCELED);
			} else {
				// Skippable flow: all arguments, including any "extra_login_result_data" a
				// callback placed there, go back with result code 2, the same code the skip button
				// uses.
				Intent it = new Intent();
				it.putExtras(extras);
				setResultWithData(2, it);
			}
		}
		exitActivity();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 标题栏返回按钮
		if (R.id.ibtn_cn_user_titlebar_back == id) {
			onActionDone();
		}
		// 用户协议和隐私政策
		else if (R.id.iv_real_name_agreement_and_privacy_policy == id) {
			openAgreement();
		}
		// 以后再说
		else if (R.id.btn_real_name_auth_next_time == id) {
			// Same result as backing out of a skippable flow, but it does not depend on the type
			// argument; if the arguments are null, the intent carries no extras.
			Intent intent = new Intent();

			// 结果数据
			Bundle extras = getArguments();
			if (null != extras) {
				intent.putExtras(extras);
			}

			// 设置结果
			setResultWithData(2, intent);

			// 结束
			exitActivity();
		}
		// 提交身份信息按钮
		else if (R.id.btn_real_name_auth_submit_auth == id) {
			submitAuth();
		}
	}

	private void bindViews(View rootView) {
		ImageButton backButton = (ImageButton) rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
		backButton.setImageResource(R.drawable.wa_sdk_back);
		backButton.setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.tv_cn_user_titlebar_title)).setText(R.string.wa_sdk_real_name_auth);

		idNumberInput = (EditText) rootView.findViewById(R.id.et_real_name_auth_id_no);
		nameInput = (EditText) rootView.findViewById(R.id.et_real_name_auth_id_name);

		// 用户协议和隐私政策
		TextView agreementAndPrivacyPolicyTV = (TextView) rootView.findViewById(R.id.iv_real_name_agreement_and_privacy_policy);
		agreementAndPrivacyPolicyTV.setOnClickListener(this);
		// 如果未配置用户协议URL，隐藏视图
		if (StringUtil.isEmpty(SdkConfigManager.getInstance().getUserAgreementUrl())) {
			agreementAndPrivacyPolicyTV.setVisibility(View.GONE);
		}

		// 提交实名认证
		View submitButton = rootView.findViewById(R.id.btn_real_name_auth_submit_auth);
		submitButton.setOnClickListener(this);

		Bundle extras = getArguments();
		// Null or empty arguments skip this block, leaving the skip button and spacer in their
		// layout state with no click listener on the button.
		if (null != extras && !extras.isEmpty()) {

			int real_name_type = extras.getInt("extra_real_name_type", 1);

			// 以后再说
			Button nextTimeButton = (Button) rootView.findViewById(R.id.btn_real_name_auth_next_time);
			// 空出的位置
			View spaceView = rootView.findViewById(R.id.view_real_name_auth_btn_space);

			// 可以跳过的实名认证
			if (1 == real_name_type) {
				nextTimeButton.setOnClickListener(this);
				nextTimeButton.setVisibility(View.VISIBLE);
				spaceView.setVisibility(View.VISIBLE);
			}
			// 如果是强制实名认证用户，则不用显示“以后再说”按钮
			else {
				nextTimeButton.setVisibility(View.GONE);
				spaceView.setVisibility(View.GONE);
			}
		}
	}

	private void openAgreement() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(SdkConfigManager.getInstance().getUserAgreementUrl());
		intent.setData(uri);
		// A failure to start the viewer, such as no app handling the URL, is only logged; the user
		// sees nothing.
		try {
			startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(WAConstants.TAG, LogUtil.getStackTrace(e));
		}
	}

	private void submitAuth() {
		// 检查身份证号

		// 身份证号为空
		String id_no = idNumberInput.getText().toString().trim();
		if (StringUtil.isEmpty(id_no)) {
			showToast(R.string.wa_sdk_id_card_number_hint);
		}
		// 不足18位
		else if (id_no.length() < 18) {
			showToast(R.string.wa_sdk_id_card_number_invalid);
		}
		// 检查姓名
		else {
			// 姓名为空
			String name = nameInput.getText().toString().trim();
			if (StringUtil.isEmpty(name)) {
				showToast(R.string.wa_sdk_id_card_name_hint);
			} else {
				// Missing arguments or keys read as empty strings.
				Bundle extras = getArguments();
				if (extras == null) extras = new Bundle();
				// 登录平台
				String login_platform = extras.getString("extra_login_platform", "");
				// 登录token
				String token = extras.getString("extra_ghw_token", "");

				// 如果没有在extras中获取到登录平台，从缓存中获取
				if (StringUtil.isEmpty(login_platform)) {
					// Both values are replaced from the store, so a token passed in the arguments
					// is dropped whenever the platform argument is missing or empty.
					LastLoginStore store = new LastLoginStore(getActivity());
					login_platform = store.getLoginPlatform();
					token = store.getToken();
				}
				// 如果登录平台或者token为空
				if (StringUtil.isEmpty(token) || StringUtil.isEmpty(login_platform)) {
					showToast(R.string.wa_sdk_need_login);
				}
				// 执行实名认证提交
				else {
					// RealNameAuthTask receives its parameters in the order ID number, name,
					// platform, token.
					authTask = new RealNameAuthTask(this).execute(id_no, name, login_platform, token);
				}
			}
		}
	}
}
