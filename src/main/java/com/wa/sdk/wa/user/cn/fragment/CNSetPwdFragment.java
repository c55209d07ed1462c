/*
 * Collects and checks a new password and its confirmation, then submits them through
 * WASdkCNUser.getInstance().updatePassWord together with a mobile number and verification code
 * taken from the fragment's arguments. The submit click runs setNewPwd, which validates the input,
 * shows a loading dialog and sends the request; the callback dismisses the dialog and maps the
 * reply. A parsed login result is returned as RESULT_OK and leads either to RealNameAuthFragment
 * or to exit; back navigation returns RESULT_CANCELED.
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
import com.wa.sdk.wa.user.cn.WASdkCNUser;

/**
 * CNSetPwdFragment 重置密码的UI和交互的处理界面
 */
public class CNSetPwdFragment extends CNBaseFragment {

    private EditText mEtNewPwd;
    private EditText mEtConfirmPwd;

    private AsyncTask mRequestVerificationCodeTask = null;
    private AsyncTask mBindPhoneTask = null;

    /**
     * get instance of CNSetPwdFragment
     *
     * @param bundle bundle参数
     * @return CNSetPwdFragment
     */
    public static CNSetPwdFragment newInstance(Bundle bundle) {
        CNSetPwdFragment fragment = new CNSetPwdFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_set_pwd, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        cancelTask(mRequestVerificationCodeTask);
        cancelTask(mBindPhoneTask);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The cancelled result is set before back() so the host sees it whatever back() does next.
        setResult(Activity.RESULT_CANCELED);

        back();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onBackPressed();
        } else if (R.id.btn_set_pwd_submit == id) {
            setNewPwd();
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
        tvTitle.setText(R.string.wa_sdk_rest_password);

        View ivLogo = rootView.findViewById(R.id.iv_cn_user_titlebar_logo);
        ivLogo.setVisibility(View.GONE);

        mEtNewPwd = (EditText) rootView.findViewById(R.id.et_set_pwd_new);
        mEtConfirmPwd = (EditText) rootView.findViewById(R.id.et_set_pwd_confirm);
        // Both password fields get the same input restriction, so the values compared in setNewPwd
        // are entered under the same rule.
        forbidCNInput(mEtNewPwd);
        forbidCNInput(mEtConfirmPwd);

        rootView.findViewById(R.id.btn_set_pwd_submit).setOnClickListener(this);
    }

    /**
     * 重置密码
     */
    private void setNewPwd() {
        // 检查密码格式
        String newPwd = mEtNewPwd.getText().toString().trim();
        // Checks run in order: new password empty, verifyPwd format, confirmation empty, then
        // mismatch; each failure shows one toast and stops before the dialog appears.
        if (StringUtil.isEmpty(newPwd)) {
            showShortToast(R.string.wa_sdk_new_password_is_empty);
            return;
        }
        // Any non-zero result rejects the password with a single generic toast.
        int verifyCode = verifyPwd(newPwd);
        if (verifyCode != 0) {
            showShortToast(R.string.wa_sdk_please_enter_right_psw);
            return;
        }

        // 检查确认密码
        String confirmPwd = mEtConfirmPwd.getText().toString().trim();
        if (StringUtil.isEmpty(confirmPwd)) {
            showShortToast(R.string.wa_sdk_please_enter_confirm_password);
            return;
        }
        // Comparison is on the trimmed strings, so leading or trailing spaces alone never cause a
        // mismatch.
        if (!confirmPwd.equals(newPwd)) {
            showShortToast(R.string.wa_sdk_password_is_diff);
            return;
        }

        // 显示对话框
        showLoadingDialog(getString(R.string.wa_sdk_update_password_loading), false, false, null);

        // Defaults apply when there are no arguments; an absent mobile or code becomes an empty
        // string and is still sent.
        boolean enableCache = false;
        String mobile = "";
        String verificationCode = "";
        Bundle args = getArguments();
        if (args != null) {
            enableCache = args.getBoolean("extra_enable_cache", false);
            mobile = args.getString("extra_mobile", "");
            verificationCode = args.getString("extra_verification_code", "");
        }

        // 请求修改密码
        WASdkCNUser.getInstance().updatePassWord(
                null,
                mobile,
                newPwd,
                verificationCode,
                1,
                enableCache,
                new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int stateCode, String msg, WAResult<String> data) {
                // The dialog is dismissed first on every path, including the failure returns
                // below.
                dismissLoadingDialog();

                // A null payload counts as failure even though onSuccess was called.
                if (data == null) {
                    LogUtil.e(WASdkConstants.TAG, "CNSetPwdFragment--Update password: " + msg);
                    showShortToast(R.string.wa_sdk_update_password_faild);
                    return;
                }

                // 解析返回的结果
                WALoginResult loginResult = WASdkCNUser.getInstance().getLoginResult("WINGA", data.getData());
                // The reply is parsed with the same call the register screen uses; null means the
                // update counts as failed.
                if (loginResult == null) {
                    LogUtil.e(WASdkConstants.TAG, "CNSetPwdFragment--Update password failed: " + msg);
                    showShortToast(R.string.wa_sdk_update_password_faild);
                    return;
                }

                // 返回登录结果
                Intent intent = new Intent();
                // When arguments exist, the login result is stored into the fragment's own
                // arguments bundle, which is then copied into the result intent.
                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putParcelable("extra_login_result_data", loginResult);
                intent.putExtras(args);
                setResult(Activity.RESULT_OK, intent);

                // 需要判断是否通过实名认证
                if (1 == loginResult.getUserStatus() &&
                        (loginResult.getLoginRna() == 1 || loginResult.getLoginRna() == 2)) {
                    // 跳转到实名认证界面
                    args.putInt("extra_real_name_type", loginResult.getLoginRna());
                    // Only user status 1 with loginRna 1 or 2 opens real-name authentication; the
                    // type is added after the intent copied the bundle, so only the next fragment
                    // receives it.
                    openNewFragment(RealNameAuthFragment.newInstance(args));
                } else {
                    // Any other status or loginRna value finishes with the RESULT_OK intent
                    // already set.
                    exit();
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int errorCode, String msg, WAResult<String> data, Throwable e) {
                dismissLoadingDialog();

                // 500 and -402 get the server and network toasts; every other code shows the
                // password-update failure message.
                switch (errorCode) {
                    case 500:
                        showShortToast(R.string.wa_sdk_server_error);
                        break;
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    default:
                        showShortToast(R.string.wa_sdk_update_password_faild);
                        break;
                }
            }
        });
    }

}
