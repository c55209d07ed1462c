/*
 * Shows the account login form and starts the login request, handing the outcome to
 * AccountLoginCallback. Username and password are trimmed and checked for emptiness before a
 * loading dialog is shown and the request is started. The request handle is kept so that it can be
 * cancelled when the view goes away. The screen also links to registration and password recovery,
 * passing its arguments on with a verification type of 2 or 1, and it prefills the username field.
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
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.user.LastLoginStore;
import com.wa.sdk.wa.user.cn.CnUserManager;

/**
 * 登录的fragment
 */
public class AccountLoginFragment extends BaseFragment {

    private EditText usernameEdit;
    private EditText passwordEdit;
    /**
     * Handle of the running login request; it is cancelled in onDestroyView so that a late reply
     * does not act on a destroyed view.
     */
    private AsyncTask loginTask;

    public static AccountLoginFragment newInstance(Bundle data) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        if (data != null) {
            fragment.setArguments(data);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_login, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTask(loginTask);
    }

    @Override
    public void onActionDone() {
        super.onActionDone();
        // Leaving through back reports a cancelled result before popping this screen.
        setResultCode(Activity.RESULT_CANCELED);
        popFragment();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onActionDone();
        } else if (R.id.btn_login_submit == id) {
            // 点击登录
            attemptLogin();
        } else if (R.id.btn_login_register == id) {
            // 跳转到注册页面
            Bundle data = getArguments();
            // getArguments is null when newInstance received null, so a fresh Bundle is used then;
            // otherwise the verification type is written into the arguments object itself.
            if (data == null) {
                data = new Bundle();
            }
            // Registration uses type 2 here, the password screen below uses 1, and the bind screen
            // falls back to 3.
            data.putInt("extra_verification_type", 2);
            pushFragment(RegisterFragment.newInstance(data));
        } else if (R.id.btn_login_update_pwd == id) {
            // 跳转到修改或找回密码页面
            Bundle data = getArguments();
            if (data == null) {
                data = new Bundle();
            }
            data.putInt("extra_verification_type", 1);
            pushFragment(FindOrUpdatePwdFragment.newInstance(data));
        }
    }

    private void initViews(View v) {
        ImageButton backBtn = (ImageButton) v.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backBtn.setImageResource(R.drawable.wa_sdk_back);
        backBtn.setOnClickListener(this);

        TextView titleText = (TextView) v.findViewById(R.id.tv_cn_user_titlebar_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.wa_sdk_login);

        v.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        usernameEdit = (EditText) v.findViewById(R.id.et_login_user_name);
        passwordEdit = (EditText) v.findViewById(R.id.et_login_pwd);
        applyInputFilter(passwordEdit);
        v.findViewById(R.id.btn_login_register).setOnClickListener(this);
        v.findViewById(R.id.btn_login_update_pwd).setOnClickListener(this);
        v.findViewById(R.id.btn_login_submit).setOnClickListener(this);

        // 显示上次登录用户名
        LastLoginStore lastLoginStore = new LastLoginStore(getActivity());
        // Prefills the field with the last username that LastLoginStore reports, so a returning
        // user only has to type the password.
        usernameEdit.setText(lastLoginStore.getLastUsername());
    }

    private void attemptLogin() {
        String username = usernameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(username)) {
            showToast(R.string.wa_sdk_user_name_is_empty);
            return;
        }
        // The password is trimmed as well, so leading or trailing spaces never reach the login
        // call.
        String password = passwordEdit.getText().toString().trim();
        if (StringUtil.isEmpty(password)) {
            showToast(R.string.wa_sdk_password_is_empty);
            return;
        }

        Bundle data = getArguments();
        boolean showRegisterBtn = false;
        if (data != null) {
            // The "extra_enable_cache" flag, false when absent, is forwarded to the login call as
            // showRegisterBtn.
            showRegisterBtn = data.getBoolean("extra_enable_cache", false);
        }

        // The dialog is shown before the request starts, and each callback path in
        // AccountLoginCallback dismisses it.
        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);
        loginTask = CnUserManager.getInstance().login(username, password, showRegisterBtn,
                new AccountLoginCallback(this, username));
    }
}
