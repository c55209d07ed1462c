/*
 * Runs a two-step password reset by SMS. The user enters a mobile number and asks for a code, then
 * submits that code. On success it opens CNSetPwdFragment, with the mobile and code added to the
 * arguments. Asking for a code disables the request button and starts a countdown of about a
 * minute. The countdown is driven by delayed Handler messages the fragment posts to itself, and it
 * is undone if the request errors or is cancelled. Both server calls read the code type from
 * "extra_verification_type", defaulting to 1. Their AsyncTasks are kept so onDestroyView can
 * cancel them along with any pending countdown messages.
 */
package com.wa.sdk.wa.user.cn.fragment;

import android.app.Activity;
import android.content.DialogInterface;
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

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.cn.WASdkCNUser;

import java.util.Locale;

public class CNFindOrUpdatePwdFragment extends CNBaseFragment implements Handler.Callback {

    /**
     * Tag for countdown ticks. arg1 of each tick holds the seconds value shown on the previous
     * step.
     */
    private static final int MSG_UPDATE_TIME = 1;

    // 提示语显示重新获取验证码的时间（s）
    private static final int TIPS_HOLD_SECOND = 60;

    private EditText mEtMobile;
    private Button mBtnGetVerificationCode;
    private EditText mEtVerificationCode;
    /**
     * Both tasks are kept only so they can be cancelled later, in onDestroyView or from the
     * loading dialog's cancel listener.
     */
    private AsyncTask mRequestVerificationCodeTask;
    private AsyncTask mVerifyCodeTask;
    /**
     * The fragment is this Handler's callback, so every delayed tick arrives in handleMessage.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Format string that takes the remaining seconds as its only argument. It is loaded once in
     * onCreate, before any countdown can use it.
     */
    private String mStrTimeFormat;

    public CNFindOrUpdatePwdFragment() {
        mRequestVerificationCodeTask = null;
        mVerifyCodeTask = null;
    }

    public static CNFindOrUpdatePwdFragment newInstance(Bundle arguments) {
        CNFindOrUpdatePwdFragment apf = new CNFindOrUpdatePwdFragment();
        if (arguments != null) {
            apf.setArguments(arguments);
        }
        return apf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStrTimeFormat = getString(R.string.wa_sdk_request_validate_code_need_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_find_or_update_pwd, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping pending ticks stops handleMessage from updating the button after the view is
        // gone. Both outstanding requests are then handed to cancelTask.
        mHandler.removeMessages(MSG_UPDATE_TIME);
        cancelTask(mRequestVerificationCodeTask);
        cancelTask(mVerifyCodeTask);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The result is marked cancelled before back() leaves the screen.
        setResult(Activity.RESULT_CANCELED);
        back();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message other than a countdown tick closes the screen and is reported as unhandled.
        if (msg.what != MSG_UPDATE_TIME) {
            back();
            return false;
        }

        // Each tick decrements arg1 and reposts itself one second later. Example: a click shows 60
        // and posts arg1=60, so the ticks show 59, 58 … 0. The tick carrying 0 gives -1, which
        // restores the button and posts nothing further. The button therefore comes back about 61
        // seconds after the click.
        int arg = msg.arg1 - 1;
        if (arg < 0) {
            // The button reference is checked before use, since it is only assigned in initView.
            if (mBtnGetVerificationCode != null) {
                mBtnGetVerificationCode.setEnabled(true);
                mBtnGetVerificationCode.setText(R.string.wa_sdk_request_vaild_code);
            }
        } else {
            if (mBtnGetVerificationCode != null) {
                mBtnGetVerificationCode.setEnabled(false);
                mBtnGetVerificationCode.setText(String.format(Locale.getDefault(), mStrTimeFormat, String.valueOf(arg)));
            }

            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TIME, arg, 0), 1000);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The back button, request button and next button share this fragment as their click
        // listener.
        if (R.id.ibtn_cn_user_titlebar_back == viewId) {
            onBackPressed();
        } else if (R.id.btn_find_or_update_pwd_get_verification_code == viewId) {
            requestVerificationCode();
        } else if (R.id.btn_find_or_update_pwd_next == viewId) {
            verifyCode();
        }
    }

    private void initView(View root) {
        ImageButton ibBack = (ImageButton) root.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibBack.setImageResource(R.drawable.wa_sdk_back);
        ibBack.setOnClickListener(this);
        TextView tvTitle = (TextView) root.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.wa_sdk_update_psw);
        root.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        mEtMobile = (EditText) root.findViewById(R.id.et_find_or_update_pwd_mobile);
        mBtnGetVerificationCode = (Button) root.findViewById(R.id.btn_find_or_update_pwd_get_verification_code);
        mBtnGetVerificationCode.setOnClickListener(this);
        mEtVerificationCode = (EditText) root.findViewById(R.id.et_find_or_update_pwd_verification_code);
        root.findViewById(R.id.btn_find_or_update_pwd_next).setOnClickListener(this);
    }

    private void requestVerificationCode() {
        String mobile = mEtMobile.getText().toString().trim();

        // Nothing is sent and no countdown starts when verifyMobile rejects the trimmed number.
        if (!verifyMobile(mobile)) {
            return;
        }

        Bundle arguments = getArguments();
        // Defaults to type 1 when there are no arguments or the key is absent.
        int codeType = 1;
        if (arguments != null) {
            codeType = arguments.getInt("extra_verification_type", 1);
        }

        // The countdown starts before the request is sent, so the button cannot be pressed again
        // while it is in flight. onCancel and onError undo this.
        mBtnGetVerificationCode.setEnabled(false);
        mBtnGetVerificationCode.setText(String.format(Locale.getDefault(), mStrTimeFormat, String.valueOf(TIPS_HOLD_SECOND)));
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TIME, TIPS_HOLD_SECOND, 0), 1000);
        mRequestVerificationCodeTask = WASdkCNUser.getInstance().requestSMSCode(mobile, codeType, new WACallback<WAResult<String>>() {

            @Override
            public void onSuccess(int code, String msg, WAResult<String> result) {
                // Success only shows a toast. The countdown keeps running until it reaches -1.
                showShortToast(R.string.wa_sdk_send_validate_code_success);
            }

            @Override
            public void onCancel() {
                mHandler.removeMessages(MSG_UPDATE_TIME);
                if (mBtnGetVerificationCode != null) {
                    mBtnGetVerificationCode.setEnabled(true);
                    mBtnGetVerificationCode.setText(R.string.wa_sdk_request_vaild_code);
                }
            }

            @Override
            public void onError(int code, String msg, WAResult<String> result, Throwable t) {
                mHandler.removeMessages(MSG_UPDATE_TIME);
                if (mBtnGetVerificationCode != null) {
                    mBtnGetVerificationCode.setEnabled(true);
                    mBtnGetVerificationCode.setText(R.string.wa_sdk_request_vaild_code);
                }

                // Code -402 maps to a network error and 500 to a server error. Every other code
                // gets the generic send-failure message.
                switch (code) {
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;

                    case 500:
                        showShortToast(R.string.wa_sdk_server_error);
                        break;

                    default:
                        showShortToast(R.string.wa_sdk_send_validate_code_faild);
                        break;
                }
            }

        });
    }

    private void verifyCode() {
        final String mobile = mEtMobile.getText().toString().trim();
        if (!verifyMobile(mobile)) {
            return;
        }

        final String verificationCode = mEtVerificationCode.getText().toString().trim();
        // An empty code is rejected locally, so no loading dialog or request is started.
        if (StringUtil.isEmpty(verificationCode)) {
            showShortToast(R.string.wa_sdk_validate_code_is_empty);
            return;
        }

        Bundle arguments = getArguments();
        int codeType = 1;
        if (arguments != null) {
            codeType = arguments.getInt("extra_verification_type", 1);
        }
        // Dismissing the loading dialog cancels the verification task.
        showLoadingDialog(getString(R.string.wa_sdk_verify_verification_code), new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask(mVerifyCodeTask);
            }

        });

        mVerifyCodeTask = WASdkCNUser.getInstance().validateSMSCode(mobile, verificationCode, codeType, new WACallback<WAResult<String>>() {

            @Override
            public void onSuccess(int code, String msg, WAResult<String> result) {
                cancelLoadingDialog();

                // The mobile and code are written into this fragment's own arguments Bundle, or a
                // new one if there are none. That Bundle is handed to CNSetPwdFragment, so the
                // next screen also sees "extra_verification_type".
                Bundle arguments = getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putString("extra_mobile", mobile);
                arguments.putString("extra_verification_code", verificationCode);
                openNewFragment(CNSetPwdFragment.newInstance(arguments));
            }

            @Override
            public void onCancel() {
                cancelLoadingDialog();
            }

            @Override
            public void onError(int code, String msg, WAResult<String> result, Throwable t) {
                cancelLoadingDialog();

                // Same code mapping as the request path, except the default message says the code
                // itself was wrong.
                switch (code) {
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;

                    case 500:
                        showShortToast(R.string.wa_sdk_server_error);
                        break;

                    default:
                        showShortToast(R.string.wa_sdk_validate_code_error);
                        break;
                }
            }

        });
    }
}
