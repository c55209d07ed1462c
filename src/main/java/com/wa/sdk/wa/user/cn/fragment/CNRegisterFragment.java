/*
 * Drives phone-number registration: it validates the mobile number, requests an SMS code while
 * running a one-second-tick countdown on the code button, then submits mobile, password and code
 * through WASdkCNUser.getInstance(). The countdown lives only in mHandler messages that
 * handleMessage re-posts, and the two AsyncTask fields keep the in-flight requests so
 * onDestroyView and the loading dialog can cancel them. On a parsed login result the fragment sets
 * RESULT_OK with the result in the intent, then either opens RealNameAuthFragment or exits. Back
 * navigation always sets RESULT_CANCELED first.
 */
package com.wa.sdk.wa.user.cn.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.user.cn.WASdkCNUser;

import java.util.Locale;

/**
 * CNRegisterFragment 注册的UI和交互的处理界面
 */
public class CNRegisterFragment extends CNBaseFragment implements Handler.Callback {

    /**
     * The only message what value handleMessage treats as a tick; arg1 carries the number
     * currently shown on the button.
     */
    private static final int MSG_UPDATE_TIME = 0x01;

    /**
     * Countdown start value: the button shows 60 at once, then 59 … 0 at one-second steps, and is
     * re-enabled at the tick after 0, about 61 seconds after the click.
     */
    private static final int TIPS_HOLD_SECOND = 60;

    private EditText mEtMobile;
    private Button mBtnGetVerificationCode;
    private EditText mEtVerificationCode;
    private EditText mEtPwd;

    /**
     * Delivers countdown ticks to handleMessage through the Handler.Callback this fragment
     * implements.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Format string read in onCreate; it takes the remaining seconds as its single string
     * argument.
     */
    private String mStrTimeFormat;

    /**
     * Kept so onDestroyView, and for registration the loading dialog's cancel listener, can cancel
     * the request.
     */
    private AsyncTask mRequestVerificationCodeTask = null;
    private AsyncTask mRegisterTask = null;

    /**
     * get instance of CNRegisterFragment
     *
     * @param bundle bundle参数
     * @return CNRegisterFragment
     */
    public static CNRegisterFragment newInstance(Bundle bundle) {
        CNRegisterFragment fragment = new CNRegisterFragment();
        // A null bundle leaves arguments unset, so the readers below fall back to
        // extra_verification_type 2 and extra_enable_cache false.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStrTimeFormat = getString(R.string.wa_sdk_request_validate_code_need_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_register, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops any pending tick so the countdown stops touching the button once the view is
        // destroyed.
        mHandler.removeMessages(MSG_UPDATE_TIME);

        cancelTask(mRequestVerificationCodeTask);
        cancelTask(mRegisterTask);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The cancelled result is set before back() so the host sees it whatever back() does next.
        setResult(Activity.RESULT_CANCELED);

        back();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message other than a tick navigates back and is reported as unhandled.
        if (msg.what != MSG_UPDATE_TIME) {
            back();
            return false;
        }

        // Each tick shows one less than it received, e.g. arg1 1 shows 0 and re-posts 0, and arg1
        // 0 gives -1, which ends the countdown instead of re-posting.
        int second = msg.arg1 - 1;
        if (second < 0) {
            if (mBtnGetVerificationCode != null) {
                mBtnGetVerificationCode.setEnabled(true);
                mBtnGetVerificationCode.setText(R.string.wa_sdk_request_vaild_code);
            }
        } else {
            if (mBtnGetVerificationCode != null) {
                mBtnGetVerificationCode.setEnabled(false);
                mBtnGetVerificationCode.setText(String.format(Locale.getDefault(), mStrTimeFormat, String.valueOf(second)));
            }

            // Re-posts itself with the new value; this chain is the only thing driving the
            // countdown.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TIME, second, 0), 1000L);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onBackPressed();
        } else if (R.id.btn_register_get_verification_code == id) {
            requestVerificationCode();
        } else if (R.id.btn_register_submit == id) {
            register();
        }
    }

    /**
     * 布局、初始化UI
     * @param rootView UI布局对象
     */
    private void initView(View rootView) {
        ImageButton ibtnBack = (ImageButton) rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibtnBack.setImageResource(R.drawable.wa_sdk_back);
        ibtnBack.setOnClickListener(this);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.wa_sdk_register);

        View ivLogo = rootView.findViewById(R.id.iv_cn_user_titlebar_logo);
        ivLogo.setVisibility(View.GONE);

        mEtMobile = (EditText) rootView.findViewById(R.id.et_register_mobile);

        mBtnGetVerificationCode = (Button) rootView.findViewById(R.id.btn_register_get_verification_code);
        mBtnGetVerificationCode.setOnClickListener(this);

        mEtVerificationCode = (EditText) rootView.findViewById(R.id.et_register_verification_code);

        mEtPwd = (EditText) rootView.findViewById(R.id.et_register_pwd);
        // Applied only to the password field; the mobile and code fields are left as inflated.
        forbidCNInput(mEtPwd);

        rootView.findViewById(R.id.btn_register_submit).setOnClickListener(this);

        ToggleButton tbtnPwdVisibility = (ToggleButton) rootView.findViewById(R.id.tbtn_register_pwd_visibility);
        tbtnPwdVisibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as visible text, unchecked masks it; both keep
                // TYPE_CLASS_TEXT.
                mEtPwd.setInputType(isChecked ?
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });
    }

    /**
     * 申请手机验证码
     */
    private void requestVerificationCode() {
        String mobile = mEtMobile.getText().toString().trim();
        // An invalid number stops here before the button is disabled or any request is sent.
        if (!verifyMobile(mobile)) {
            return;
        }

        Bundle args = getArguments();
        // Used when there are no arguments or the key is absent; the value is passed through to
        // requestSMSCode unchanged.
        int verificationCodeType = 2;
        if (args != null) {
            verificationCodeType = args.getInt("extra_verification_type", 2);
        }

        // 倒计时显示
        mBtnGetVerificationCode.setEnabled(false);
        mBtnGetVerificationCode.setText(String.format(Locale.getDefault(), mStrTimeFormat, String.valueOf(TIPS_HOLD_SECOND)));
        // The countdown starts before the request is sent; onCancel and onError clear it and
        // restore the button, while success leaves it running.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TIME, TIPS_HOLD_SECOND, 0), 1000L);

        // 获取验证码
        mRequestVerificationCodeTask = WASdkCNUser.getInstance().requestSMSCode(mobile, verificationCodeType, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int stateCode, String msg, WAResult data) {
                showShortToast(R.string.wa_sdk_send_validate_code_success);
            }

            @Override
            public void onCancel() {
                // Removing the pending tick is what stops the chain, since each tick only re-posts
                // from inside handleMessage.
                mHandler.removeMessages(MSG_UPDATE_TIME);
                if (mBtnGetVerificationCode != null) {
                    mBtnGetVerificationCode.setEnabled(true);
                    mBtnGetVerificationCode.setText(R.string.wa_sdk_request_vaild_code);
                }
            }

            @Override
            public void onError(int errorCode, String msg, WAResult data, Throwable e) {
                mHandler.removeMessages(MSG_UPDATE_TIME);
                if (mBtnGetVerificationCode != null) {
                    mBtnGetVerificationCode.setEnabled(true);
                    mBtnGetVerificationCode.setText(R.string.wa_sdk_request_vaild_code);
                }

                // 500 and -402 get their own toasts; every other code shows the generic
                // send-failure message.
                switch (errorCode) {
                    case 500:
                        showShortToast(R.string.wa_sdk_server_error);
                        break;
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    default:
                        showShortToast(R.string.wa_sdk_send_validate_code_faild);
                        break;
                }
            }
        });
    }

    /**
     * 发送注册请求
     */
    private void register() {
        final String mobile = mEtMobile.getText().toString().trim();
        if (!verifyMobile(mobile)) {
            return;
        }

        String verificationCode = mEtVerificationCode.getText().toString().trim();
        // Checks run in order mobile, code, password, so the user sees only the first problem.
        if (StringUtil.isEmpty(verificationCode)) {
            showShortToast(R.string.wa_sdk_validate_code_is_empty);
            return;
        }

        String pwd = mEtPwd.getText().toString().trim();
        // Any non-zero result from verifyPwd rejects the password with the same toast, whatever
        // the specific code.
        int verifyCode = verifyPwd(pwd);
        if (verifyCode != 0) {
            showShortToast(R.string.wa_sdk_please_enter_right_psw);
            return;
        }

        Bundle args = getArguments();
        // False when there are no arguments or the flag is missing.
        final boolean enableCache = args != null && args.getBoolean("extra_enable_cache", false);

        // 显示注册加载框
        showLoadingDialog(getString(R.string.wa_sdk_registering), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels the register task, whose onCancel then dismisses
                // the dialog state.
                cancelTask(mRegisterTask);
            }
        });

        // 注册请求
        mRegisterTask = WASdkCNUser.getInstance().register(mobile, pwd, verificationCode, enableCache, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int stateCode, String msg, WAResult<String> data) {
                // The dialog is closed before any outcome is handled, including the failure
                // returns below.
                cancelLoadingDialog();

                // 注册失败
                if (data == null) {
                    showShortToast(R.string.wa_sdk_register_faild);
                    return;
                }

                // 缓存账号
                WASdkCNUser.getInstance().getLoginSession().saveWAUserName(mobile);

                // 解析登录返回结果
                WALoginResult loginResult = WASdkCNUser.getInstance().getLoginResult("WINGA", data.getData());
                // The mobile number is saved as the user name before parsing, so it stays cached
                // even when parsing yields null here.
                if (loginResult == null) {
                    LogUtil.e(WASdkConstants.TAG, "CNRegisterFragment--Register failed: " + msg);
                    showShortToast(R.string.wa_sdk_register_faild);
                    return;
                }

                // 返回登录结果
                Intent intent = new Intent();
                // When arguments exist, the login result is written into the fragment's own
                // arguments bundle, and that same bundle is passed on.
                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putParcelable("extra_login_result_data", loginResult);
                intent.putExtras(args);
                setResult(Activity.RESULT_OK, intent);

                // 注册成功，需要判断是否通过实名认证
                if (1 == loginResult.getUserStatus() &&
                        (loginResult.getLoginRna() == 1 || loginResult.getLoginRna() == 2)) {
                    // 跳转到实名认证界面
                    args.putInt("extra_real_name_type", loginResult.getLoginRna());
                    // Reached only when user status is 1 and loginRna is 1 or 2; that value goes
                    // in as extra_real_name_type after putExtras has already copied the bundle, so
                    // the result intent does not carry it.
                    openNewFragment(RealNameAuthFragment.newInstance(args));
                } else {
                    // Any other status or loginRna value finishes with the RESULT_OK intent
                    // already set.
                    exit();
                }
            }

            @Override
            public void onCancel() {
                cancelLoadingDialog();
            }

            @Override
            public void onError(int errorCode, String msg, WAResult<String> data, Throwable e) {
                cancelLoadingDialog();

                // Same code-to-toast mapping as the SMS request, with a registration-failure
                // message as the default.
                switch (errorCode) {
                    case 500:
                        showShortToast(R.string.wa_sdk_server_error);
                        break;
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    default:
                        showShortToast(R.string.wa_sdk_register_faild);
                        break;
                }
            }
        });
    }

}
