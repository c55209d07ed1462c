/*
 * Collects a mobile number and an SMS verification code, then hands both to SetPwdFragment once
 * the code is verified. "Get code" validates the number, starts a 60-second countdown on the
 * button and asks CnUserManager to send a code, with SendCodeCallback reporting back. "Next"
 * validates both fields, shows a cancelable loading dialog and asks CnUserManager to verify, with
 * VerifyCodeCallback moving on after success. The handler, button and task fields are shared with
 * those callbacks, which stop the countdown on failure.
 */
package com.wa.sdk.wa.user.cn.ui;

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

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.cn.CnUserManager;

import java.util.Locale;

public class FindOrUpdatePwdFragment extends InputValidatingFragment implements Handler.Callback {

    private EditText mobileInput;
    /**
     * Package-private so SendCodeCallback can re-enable the button and restore its label.
     */
    Button getCodeButton;
    private EditText codeInput;

    /**
     * Package-private so SendCodeCallback can remove the pending countdown messages through it.
     */
    Handler handler = new Handler(this);

    private String countdownFormat;
    /**
     * Both tasks are kept so the requests can be canceled when the view is destroyed or the
     * loading dialog is canceled.
     */
    private AsyncTask sendCodeTask = null;
    AsyncTask verifyCodeTask = null;

    public static FindOrUpdatePwdFragment newInstance(Bundle extras) {
        FindOrUpdatePwdFragment fupf = new FindOrUpdatePwdFragment();
        if (extras != null) {
            fupf.setArguments(extras);
        }
        return fupf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countdownFormat = getString(R.string.wa_sdk_request_validate_code_need_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_find_or_update_pwd, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the countdown and cancels both requests when the view goes away, so no tick keeps
        // rewriting the button of a discarded view.
        handler.removeMessages(1);
        cancelTask(sendCodeTask);
        cancelTask(verifyCodeTask);
    }

    @Override
    public void onActionDone() {
        super.onActionDone();
        // Back is reported as a canceled result before leaving this screen.
        setResultCode(Activity.RESULT_CANCELED);
        popFragment();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int leftTime = msg.arg1;
                leftTime--;
                // requestCode shows 60 and posts 60, and each tick shows one less, from 59 down to
                // 0. The tick after 0 yields -1, about 61 seconds in, which re-enables the button
                // and stops reposting.
                if (leftTime < 0) {
                    if (getCodeButton != null) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                    }
                    return true;
                } else {
                    if (getCodeButton != null) {
                        // The button is disabled on every tick so a new code cannot be requested
                        // mid-countdown.
                        getCodeButton.setEnabled(false);
                        getCodeButton.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(leftTime)));
                    }
                    handler.sendMessageDelayed(handler.obtainMessage(1, leftTime, 0), 1000);
                }
                return true;
            default:
                popFragment();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibtn_cn_user_titlebar_back) {
            onActionDone();
        } else if (id == R.id.btn_find_or_update_pwd_get_verification_code) {
            requestCode();
        } else if (id == R.id.btn_find_or_update_pwd_next) {
            submitCode();
        }
    }

    private void initViews(View view) {
        ImageButton backButton = (ImageButton) view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);

        TextView titleView = (TextView) view.findViewById(R.id.tv_cn_user_titlebar_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.wa_sdk_update_psw);
        view.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        mobileInput = (EditText) view.findViewById(R.id.et_find_or_update_pwd_mobile);

        getCodeButton = (Button) view.findViewById(R.id.btn_find_or_update_pwd_get_verification_code);
        getCodeButton.setOnClickListener(this);
        codeInput = (EditText) view.findViewById(R.id.et_find_or_update_pwd_verification_code);

        view.findViewById(R.id.btn_find_or_update_pwd_next).setOnClickListener(this);
    }

    private void requestCode() {
        String mobile = mobileInput.getText().toString().trim();
        // On an invalid number nothing starts: no countdown and no request.
        if (!isValidPhone(mobile)) {
            return;
        }

        // The verification type defaults to 1 when there are no arguments or they lack the key;
        // the same lookup is used when submitting.
        int code = 1;
        Bundle extras = getArguments();
        if (extras != null) {
            code = extras.getInt("extra_verification_type", 1);
        }

        // The countdown starts before the request is sent, and SendCodeCallback undoes it on error
        // or cancel.
        getCodeButton.setEnabled(false);
        getCodeButton.setText(
                String.format(Locale.getDefault(), countdownFormat,
                        String.valueOf(60)));
        handler.sendMessageDelayed(
                handler.obtainMessage(1, 60, 0), 1000);
        sendCodeTask = CnUserManager.getInstance()
                .sendVerificationCode(mobile, code, new SendCodeCallback(this));
    }

    private void submitCode() {
        String mobile = mobileInput.getText().toString().trim();
        if (!isValidPhone(mobile)) {
            return;
        }

        String code = codeInput.getText().toString().trim();
        // An empty code is rejected locally with a toast before any request is made.
        if (StringUtil.isEmpty(code)) {
            showToast(R.string.wa_sdk_validate_code_is_empty);
            return;
        }

        int verificationCode = 1;
        Bundle extras = getArguments();
        if (extras != null) {
            verificationCode = extras.getInt("extra_verification_type", 1);
        }

        // Canceling the dialog cancels the verify request as well as dismissing the dialog.
        showLoadingDialogDefault(getString(R.string.wa_sdk_verify_verification_code), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask(verifyCodeTask);
                dialog.dismiss();
            }
        });
        // The mobile and code are captured in the callback so a success forwards exactly the
        // values that were verified.
        verifyCodeTask = CnUserManager.getInstance().verifyCode(mobile, code, verificationCode, new VerifyCodeCallback(this, mobile, code));
    }
}
