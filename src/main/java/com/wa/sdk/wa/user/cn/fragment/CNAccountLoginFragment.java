/*
 * Shows the account-and-password login screen and turns a successful login into a result for the
 * host plus the next step of the flow. login() checks both fields, shows a blocking loading dialog
 * and starts an asynchronous request through WASdkCNUser; every callback path dismisses the
 * dialog. On success the parsed WALoginResult goes into the fragment arguments under
 * extra_login_result_data and becomes the RESULT_OK data. That result then picks the next screen:
 * mobile-binding tips, real-name authentication or exit. The register and change-password buttons
 * open their fragments with the same arguments plus a verification type.
 */
package com.wa.sdk.wa.user.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.cn.WASdkCNUser;

public class CNAccountLoginFragment extends BaseFragment {

    private EditText mEtUserName;
    private EditText mEtPwd;

    /**
     * Kept so that onDestroyView can cancel a login request that is still running.
     */
    private AsyncTask mLoginAccountTask;

    /**
     * 获取实例
     *
     * @param args 参数数据
     * @return Fragment
     */
    public static CNAccountLoginFragment newInstance(Bundle args) {
        CNAccountLoginFragment fragment = new CNAccountLoginFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_login, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending login when the view is torn down.
        cancelTask(mLoginAccountTask);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the result as cancelled before leaving, so backing out never reports a login.
        setResult(Activity.RESULT_CANCELED);
        back();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onBackPressed();
        } else if (R.id.btn_login_register == id) {
            // The argument bundle is changed in place and handed on, so extras such as
            // extra_enable_cache reach the next screen. Registration gets verification type 2 and
            // the password screen gets type 1.
            Bundle args = getArguments();
            if (args == null) args = new Bundle();
            args.putInt("extra_verification_type", 2);
            openNewFragment(CNRegisterFragment.newInstance(args));
        } else if (R.id.btn_login_update_pwd == id) {
            Bundle args = getArguments();
            if (args == null) args = new Bundle();
            args.putInt("extra_verification_type", 1);
            openNewFragment(CNFindOrUpdatePwdFragment.newInstance(args));
        } else if (R.id.btn_login_submit == id) {
            login();
        }
    }

    private void initView(View view) {
        ImageButton ibtnBack = (ImageButton) view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibtnBack.setImageResource(R.drawable.wa_sdk_back);
        ibtnBack.setOnClickListener(this);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.wa_sdk_login);
        view.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        mEtUserName = (EditText) view.findViewById(R.id.et_login_user_name);

        mEtPwd = (EditText) view.findViewById(R.id.et_login_pwd);
        forbidCNInput(mEtPwd);

        view.findViewById(R.id.btn_login_register).setOnClickListener(this);
        view.findViewById(R.id.btn_login_update_pwd).setOnClickListener(this);
        view.findViewById(R.id.btn_login_submit).setOnClickListener(this);

        // Prefills the user name with the stored WA user name, which login() saves through the
        // login session after each successful login.
        mEtUserName.setText(new WALoginSession(getActivity()).getWAUserName());
    }

    private void login() {
        // Both fields are trimmed, so spaces around the password are removed before it is sent.
        final String userName = mEtUserName.getText().toString().trim();
        if (StringUtil.isEmpty(userName)) {
            showShortToast(R.string.wa_sdk_user_name_is_empty);
            return;
        }
        String pwd = mEtPwd.getText().toString().trim();
        if (StringUtil.isEmpty(pwd)) {
            showShortToast(R.string.wa_sdk_password_is_empty);
            return;
        }
        Bundle args = getArguments();
        // Caching stays off unless the caller put extra_enable_cache into the arguments.
        boolean enableCache = false;
        if (args != null) {
            enableCache = args.getBoolean("extra_enable_cache", false);
        }
        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);
        mLoginAccountTask = WASdkCNUser.getInstance().loginAccount(userName, pwd, enableCache, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int code, String msg, WAResult<String> result) {
                dismissLoadingDialog();
                // A success callback without a result is still reported as a failed login.
                if(result == null) {
                    LogUtil.e(WASdkConstants.TAG, "CNAccountLoginFragment--Login failed: " + msg);
                    showShortToast(R.string.wa_sdk_login_faild);
                    return;
                }
                // The returned data string is parsed as a WINGA platform login. A null parse
                // counts as a failure and the user stays on this screen.
                WALoginResult loginResult = WASdkCNUser.getInstance().getLoginResult("WINGA", result.getData());
                if(loginResult == null) {
                    LogUtil.e(WASdkConstants.TAG, "CNAccountLoginFragment--Login failed: " + msg);
                    showShortToast(R.string.wa_sdk_login_faild);
                } else {
                    WASdkCNUser.getInstance().getLoginSession().saveWAUserName(userName);
                    Intent data = new Intent();
                    // The same argument bundle, now holding the login result, is both the result
                    // data and the arguments for whichever screen follows.
                    Bundle args = getArguments();
                    if (args == null) args = new Bundle();
                    args.putParcelable("extra_login_result_data", loginResult);
                    data.putExtras(args);
                    // The result is set before the next screen is chosen, so every success branch
                    // below leaves RESULT_OK with the login data in place.
                    setResult(Activity.RESULT_OK, data);
                    // A bound mobile with user status 1 and real-name flag 1 or 2 opens real-name
                    // authentication with that flag. For example, status 1 and flag 2 give
                    // extra_real_name_type 2. A bound mobile with any other status or flag exits.
                    // An unbound account always goes to the binding tips screen first.
                    if (loginResult.isBindMobile()) {
                        if (1 == loginResult.getUserStatus()) {
                            if (1 == loginResult.getLoginRna() || 2 == loginResult.getLoginRna()) {
                                args.putInt("extra_real_name_type", loginResult.getLoginRna());
                                openNewFragment(RealNameAuthFragment.newInstance(args));
                            } else {
                                exit();
                            }
                        } else {
                            exit();
                        }
                    } else {
                        openNewFragment(CNBindMobileTipsFragment.newInstance(args));
                    }
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
                // Only sets the cancelled result; the user stays on this screen.
                setResult(Activity.RESULT_CANCELED);
            }

            @Override
            public void onError(int code, String msg, WAResult<String> data, Throwable e) {
                dismissLoadingDialog();
                LogUtil.e(WASdkConstants.TAG, "CNAccountLoginFragment--Login failed: " + msg);
                // Code -402 shows the network-error toast, 500 shows the server-error toast, and
                // every other code shows the generic login-failed toast.
                switch (code) {
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    case 500:
                        showShortToast(R.string.wa_sdk_server_error);
                        break;
                    default:
                        showShortToast(R.string.wa_sdk_login_faild);
                        break;
                }
            }
        });
    }

}
