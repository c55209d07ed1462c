/*
 * Binds a phone number to the current WA account. The user requests an SMS code, then enters it
 * with a password, and the bind request runs asynchronously through WASdkCNUser. While a code
 * request is pending, the request-code button is disabled and shows a countdown. The fragment
 * drives it by posting Handler messages to itself once a second, each carrying the remaining
 * seconds in arg1. A failed or cancelled code request ends the countdown early. After a successful
 * bind, and also on back, the login result in the arguments decides whether real-name
 * authentication comes next or the flow exits.
 */
package com.wa.sdk.wa.user.cn.fragment;

import android.app.Activity;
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
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.cn.WASdkCNUser;

import java.util.Locale;

public class CNBindMobileFragment extends CNBaseFragment implements Handler.Callback {

    private static final int MSG_UPDATE_TIME = 1;

    /**
     * Starting value of the countdown. With one tick per second the label runs from 60 down to 0,
     * and the button is enabled again about 61 seconds after the request.
     */
    private static final int TIPS_HOLD_SECOND = 60;

    /**
     * The fragment itself is the callback, so every posted tick arrives in handleMessage on the
     * looper of the thread that built the fragment.
     */
    private Handler mHandler = new Handler(this);

    private EditText mEtMobile;
    private Button mBtnGetVerificationCode;
    private EditText mEtVerificationCode;
    private EditText mEtPwd;

    /**
     * Countdown label format, filled with the remaining seconds as a string; resolved once in
     * onCreate.
     */
    private String mStrTimeFormat;

    private AsyncTask mRequestVerificationCodeTask = null;
    private AsyncTask mBindPhoneTask = null;

    /**
     * 获取实例
     *
     * @param args 参数数据
     * @return Fragment
     */
    public static CNBindMobileFragment newInstance(Bundle args) {
        CNBindMobileFragment fragment = new CNBindMobileFragment();
        if (args != null) {
            fragment.setArguments(args);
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
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_bind_mobile, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing pending ticks stops the countdown from touching the button after the view is
        // gone. Both running requests are cancelled as well.
        mHandler.removeMessages(MSG_UPDATE_TIME);
        cancelTask(mRequestVerificationCodeTask);
        cancelTask(mBindPhoneTask);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bundle args = getArguments();
        // Only a bundle that contains the login-result key takes part in routing. If the key is
        // missing, or present with a null value, the result is cancelled and the screen exits.
        if (args != null && args.containsKey("extra_login_result_data")) {
            WALoginResult loginResult = args.getParcelable("extra_login_result_data");
            if (null == loginResult) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                // User status 1 with real-name flag 1 or 2 sends the user to real-name
                // authentication instead of exiting, even on back.
                if (1 == loginResult.getUserStatus()) {
                    if (1 == loginResult.getLoginRna() || 2 == loginResult.getLoginRna()) {
                        args.putInt("extra_real_name_type", loginResult.getLoginRna());
                        openNewFragment(RealNameAuthFragment.newInstance(args));
                        return;
                    }
                }
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        // Reached in every case except the real-name one. For a non-null login result that needs
        // no real-name step, no result code is set in this method.
        exit();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (MSG_UPDATE_TIME != msg.what) {
            // Any message other than a countdown tick leaves the screen through back().
            back();
            return false;
        }
        // arg1 holds the seconds shown by the previous tick. It is decremented first, so a tick
        // carrying 0 becomes -1 and ends the countdown.
        int time = msg.arg1;
        time--;
        if (time < 0) {
            if (mBtnGetVerificationCode != null) {
                mBtnGetVerificationCode.setEnabled(true);
                mBtnGetVerificationCode.setText(R.string.wa_sdk_request_vaild_code);
            }
        } else {
            if (mBtnGetVerificationCode != null) {
                mBtnGetVerificationCode.setEnabled(false);
                // Each tick shows the value after decrementing, e.g. a tick with arg1 60 shows 59.
                mBtnGetVerificationCode.setText(String.format(Locale.getDefault(), mStrTimeFormat, String.valueOf(time)));
            }
            // Reposts itself with the new value; the chain stops only at -1 or when the messages
            // are removed.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TIME, time, 0), 1000);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onBackPressed();
        } else if (R.id.btn_bind_mobile_get_verification_code == id) {
            requestVerificationCode();
        } else if (R.id.btn_bind_mobile_confirm == id) {
            bindPhone();
        }
    }


    private void initView(View view) {
        ImageButton ibtnBack = (ImageButton) view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibtnBack.setImageResource(R.drawable.wa_sdk_back);
        ibtnBack.setOnClickListener(this);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.wa_sdk_mobile_bind);
        view.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        mEtMobile = (EditText) view.findViewById(R.id.et_bind_mobile_user_name);
        mBtnGetVerificationCode = (Button) view.findViewById(R.id.btn_bind_mobile_get_verification_code);
        mBtnGetVerificationCode.setOnClickListener(this);
        mEtVerificationCode = (EditText) view.findViewById(R.id.et_bind_mobile_verification_code);
        mEtPwd = (EditText) view.findViewById(R.id.et_bind_mobile_pwd);
        forbidCNInput(mEtPwd);
        view.findViewById(R.id.btn_bind_mobile_confirm).setOnClickListener(this);

        ToggleButton tbtnPwdVisibility = (ToggleButton) view.findViewById(R.id.tbtn_bind_mobile_pwd_visibility);
        tbtnPwdVisibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Switches between visible and masked password input while keeping the text input
                // class.
                mEtPwd.setInputType(isChecked ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
            }
        });

    }

    private void requestVerificationCode() {
        String mobile = mEtMobile.getText().toString().trim();
        if (!verifyMobile(mobile)) {
            return;
        }
        Bundle args = getArguments();
        // Defaults to type 3 when the opener gave none. The tips screen also sets 3 before it
        // opens this one.
        int verificationType = 3;
        if (args != null) {
            verificationType = args.getInt("extra_verification_type", verificationType);
        }
        // The countdown starts before the request is sent, so the button cannot be tapped again
        // while it is pending. onCancel and onError undo it.
        mBtnGetVerificationCode.setEnabled(false);
        mBtnGetVerificationCode.setText(String.format(Locale.getDefault(), mStrTimeFormat, String.valueOf(TIPS_HOLD_SECOND)));
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TIME, TIPS_HOLD_SECOND, 0), 1000);
        mRequestVerificationCodeTask = WASdkCNUser.getInstance().requestSMSCode(mobile, verificationType, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int code, String msg, WAResult<String> data) {
                // Success only shows a toast; the countdown keeps running until it expires.
                showShortToast(R.string.wa_sdk_send_validate_code_success);
            }

            @Override
            public void onCancel() {
                mHandler.removeMessages(MSG_UPDATE_TIME);
                // Null checks guard against the view having been torn down when the callback
                // arrives.
                if (mBtnGetVerificationCode != null) {
                    mBtnGetVerificationCode.setEnabled(true);
                    mBtnGetVerificationCode.setText(R.string.wa_sdk_request_vaild_code);
                }
            }

            @Override
            public void onError(int code, String msg, WAResult<String> data, Throwable e) {
                mHandler.removeMessages(MSG_UPDATE_TIME);
                if (mBtnGetVerificationCode != null) {
                    mBtnGetVerificationCode.setEnabled(true);
                    mBtnGetVerificationCode.setText(R.string.wa_sdk_request_vaild_code);
                }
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

    private void bindPhone() {
        String mobile = mEtMobile.getText().toString().trim();
        if (!verifyMobile(mobile)) {
            return;
        }
        String vc = mEtVerificationCode.getText().toString().trim();
        // The verification code is only checked for being non-empty; the bind request checks
        // whether it is correct.
        if (StringUtil.isEmpty(vc)) {
            showShortToast(R.string.wa_sdk_validate_code_is_empty);
            return;
        }
        String pwd = mEtPwd.getText().toString().trim();
        int res = verifyPwd(pwd);
        // Every non-zero reason from verifyPwd gets the same generic toast.
        if (res != 0) {
            showShortToast(R.string.wa_sdk_please_enter_right_psw);
            return;
        }
        // Falls back to an empty bundle when no arguments were set.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The account to bind is the stored WA user name from the login session, not something
        // typed on this screen.
        String waUserName = WASdkCNUser.getInstance().getLoginSession().getWAUserName();
        int verificationType = args.getInt("extra_verification_type", 3);
        boolean enableCache = args.getBoolean("extra_enable_cache", false);
        mBindPhoneTask = WASdkCNUser.getInstance().bindMobile(waUserName, mobile, pwd, vc, verificationType, enableCache, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int code, String msg, WAResult<String> data) {
                // A success callback without data is still treated as a failed bind.
                if (null == data) {
                    showShortToast(R.string.wa_sdk_bind_faild);
                    return;
                }

                Intent intent = new Intent();
                // The whole argument bundle, including any login result, becomes the RESULT_OK
                // data.
                intent.putExtras(args);
                setResult(Activity.RESULT_OK, intent);

                WALoginResult loginResult = args.getParcelable("extra_login_result_data");
                if (null == loginResult) {
                    // Falls back to the login data saved in the session when this screen was
                    // reached without a login result in its arguments.
                    loginResult = new WALoginSession(getActivity()).getLoginData();
                }

                if (null == loginResult) {
                    // With no login result at all, the result code is replaced with
                    // RESULT_FIRST_USER and the flow exits.
                    setResult(Activity.RESULT_FIRST_USER);
                    exit();
                } else {
                    // The same routing as on back: user status 1 with real-name flag 1 or 2 opens
                    // real-name authentication and returns early, and anything else exits.
                    if (1 == loginResult.getUserStatus()) {
                        if (1 == loginResult.getLoginRna() || 2 == loginResult.getLoginRna()) {
                            args.putInt("extra_real_name_type", loginResult.getLoginRna());
                            openNewFragment(RealNameAuthFragment.newInstance(args));
                            return;
                        }
                    }
                    exit();
                }
            }

            @Override
            public void onError(int code, String msg, WAResult<String> data, Throwable e) {
                // Every bind error shows the same toast, whatever the code.
                showShortToast(R.string.wa_sdk_bind_faild);
            }

            @Override
            public void onCancel() {
            }
        });
    }

}
