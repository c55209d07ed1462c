/*
 * Binds a mobile number to the account that just logged in, in two steps: requesting an SMS
 * verification code, then submitting the phone, the code and a new password. Requesting a code
 * starts a 60-second countdown on the button, driven by delayed what=1 messages to this fragment's
 * own Handler. ValidateCodeCallback stops the countdown early when the request fails or is
 * cancelled. Leaving the screen checks the login result in the arguments to choose between
 * real-name auth and closing the activity.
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
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.cn.CnUserManager;

import java.util.Locale;

public class BindMobileFragment extends InputValidatingFragment implements Handler.Callback {

    private EditText mobileEdit;
    /**
     * Package-visible, like handler, so that ValidateCodeCallback can stop the countdown and reset
     * this button.
     */
    Button getCodeButton;
    private EditText codeEdit;
    EditText passwordEdit;

    /**
     * Format for the countdown label, loaded in onCreate; it takes the remaining seconds as a
     * string.
     */
    private String countdownFormat;
    /**
     * Messages go to handleMessage below, on the thread that constructed this fragment.
     */
    Handler handler = new Handler(this);
    private AsyncTask codeTask = null;
    private AsyncTask bindTask = null;

    public static BindMobileFragment newInstance(Bundle data) {
        BindMobileFragment fragment = new BindMobileFragment();
        if (data != null) {
            fragment.setArguments(data);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        countdownFormat = getString(R.string.wa_sdk_request_validate_code_need_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wa_sdk_fragment_cn_bind_mobile, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onActionDone() {
        super.onActionDone();

        Bundle data = getArguments();
        boolean goNext = true;
        // With no arguments or no stored login result there is nothing to continue with, so the
        // result is cancelled and the activity is closed.
        if (data == null || !data.containsKey("extra_login_result_data")) {
            setResultCode(Activity.RESULT_CANCELED);
        } else {
            WALoginResult result = (WALoginResult) data.getParcelable("extra_login_result_data");
            if (result == null) {
                setResultCode(Activity.RESULT_CANCELED);
            } else if (1 == result.getUserStatus()
                    && (1 == result.getLoginRna() || 2 == result.getLoginRna())) { // 认证状态
                goNext = false;
                // 进行实名
                data.putInt("extra_real_name_type", result.getLoginRna());
                pushFragment(RealNameAuthFragment.newInstance(data));
            }
        }

        // Any other login result closes the activity without changing the result code set earlier.
        if (goNext) {
            exitActivity();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing pending what=1 messages stops the countdown from touching a destroyed view.
        handler.removeMessages(1);
        cancelTask(codeTask);
        cancelTask(bindTask);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 1:
                // arg1 carries the seconds shown last; each tick shows one less and schedules
                // itself again a second later. Example: requestCode shows 60 and sends 60, ticks
                // show 59 down to 0, and the tick after 0 computes -1 and re-enables the button
                // about 61 seconds after the tap.
                int second = msg.arg1 - 1;
                if (second >= 0) {
                    if (getCodeButton != null) {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setText(String.format(Locale.getDefault(), countdownFormat,
                                String.valueOf(second)));
                    }

                    Message msgRepeat = handler.obtainMessage(1, second, 0);
                    handler.sendMessageDelayed(msgRepeat, 1000);
                } else {
                    if (getCodeButton != null) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                    }
                }
                break;
            // Any other message code is reported as unhandled and pops this screen.
            default:
                result = false;
                popFragment();
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onActionDone();
        } else if (R.id.btn_bind_mobile_get_verification_code == id) {
            requestCode();
        } else if (R.id.btn_bind_mobile_confirm == id) {
            submitBind();
        }
    }

    private void initViews(View v) {
        ImageButton backBtn = (ImageButton) v.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backBtn.setImageResource(R.drawable.wa_sdk_back);
        backBtn.setOnClickListener(this);

        TextView titleText = (TextView) v.findViewById(R.id.tv_cn_user_titlebar_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.wa_sdk_mobile_bind);

        v.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        mobileEdit = (EditText) v.findViewById(R.id.et_bind_mobile_user_name);
        getCodeButton = (Button) v.findViewById(R.id.btn_bind_mobile_get_verification_code);
        getCodeButton.setOnClickListener(this);
        codeEdit = (EditText) v.findViewById(R.id.et_bind_mobile_verification_code);
        passwordEdit = (EditText) v.findViewById(R.id.et_bind_mobile_pwd);
        applyInputFilter(passwordEdit);
        v.findViewById(R.id.btn_bind_mobile_confirm).setOnClickListener(this);

        ToggleButton visibilityBtn = (ToggleButton) v.findViewById(R.id.tbtn_bind_mobile_pwd_visibility);
        visibilityBtn.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
    }

    private void requestCode() {
        String phone = mobileEdit.getText().toString().trim();
        // isValidPhone shows its own toast on failure, so this method only has to return.
        if (!isValidPhone(phone)) {
            return;
        }

        Bundle data = getArguments();
        int verificationType = 3;
        if (data != null) {
            // Uses the type from the arguments, or 3 when the key or the arguments are absent.
            verificationType = data.getInt("extra_verification_type", 3);
        }
        // The countdown starts at once, before the request result is known; ValidateCodeCallback
        // undoes it if the request fails.
        getCodeButton.setEnabled(false);
        getCodeButton.setText(String.format(Locale.getDefault(), countdownFormat,
                String.valueOf(60)));
        Message msg = handler.obtainMessage(1, 60, 0);
        handler.sendMessageDelayed(msg, 1000);
        codeTask = CnUserManager.getInstance().sendValidateCode(phone, verificationType,
                new ValidateCodeCallback(this));
    }

    private void submitBind() {
        String phone = mobileEdit.getText().toString().trim();
        if (!isValidPhone(phone)) return;

        String code = codeEdit.getText().toString().trim();
        if (StringUtil.isEmpty(code)) {
            showToast(R.string.wa_sdk_validate_code_is_empty);
            return;
        }
        String password = passwordEdit.getText().toString().trim();
        // Any nonzero code (empty, too short, too long, no digit or no letter) gets the same
        // toast.
        int strength = checkPasswordStrength(password);
        if (strength != 0) {
            showToast(R.string.wa_sdk_please_enter_right_psw);
            return;
        }

        Bundle data = getArguments();
        // The account to bind is identified by the username LastLoginStore holds, not by anything
        // typed on this screen.
        String username = CnUserManager.getInstance().getLastLoginStore().getLastUsername();
        // As in requestCode, defaults apply when arguments are absent.
        int verificationType = 3;
        boolean showRegisterBtn = false;
        if (data != null) {
            verificationType = data.getInt("extra_verification_type", 3);
            showRegisterBtn = data.getBoolean("extra_enable_cache", false);
        }
        // The arguments are passed on with the request, and the task handle is kept for cancelling
        // in onDestroyView.
        bindTask = CnUserManager.getInstance().bindMobile(username, phone, password, code,
                verificationType, showRegisterBtn, new BindResultCallback(this, data));
    }
}
