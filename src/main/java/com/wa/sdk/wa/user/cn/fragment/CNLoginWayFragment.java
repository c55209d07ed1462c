/*
 * Shows the available login methods and starts the one the user picks. ACCOUNT and WINGA open
 * CNAccountLoginFragment, WECHAT goes through WAUserProxy.login, and GUEST goes through
 * WASdkCNUser.loginWA. The list comes from WASdkLogin's cached login types, or from queryLoginType
 * when that cache is empty. It keeps only types whose platform has a component in the "USR"
 * module, with GUEST always kept. Outcomes are reported through setResult: RESULT_OK with the
 * WALoginResult under "extra_login_result_data", RESULT_CANCELED, or RESULT_FIRST_USER with a
 * result carrying the error code and message. A guest login can continue to a bind-mobile or
 * real-name screen instead of exiting.
 */
package com.wa.sdk.wa.user.cn.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.cn.WASdkCNUser;
import com.wa.sdk.wa.user.cn.adapter.CNLoginWayAdapter;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CNLoginWayFragment extends BaseFragment {

    private CNLoginWayAdapter mAdapter;
    /**
     * Components configured for the "USR" module, keyed by platform name. It is filled in onCreate
     * and used to filter the list.
     */
    private final Map<String, WAComponent> mSupportedComponent = new HashMap<>();
    /**
     * Records that a login-type query started before the view existed, so initView can show the
     * spinner then.
     */
    private boolean mLoading = false;

    private ProgressBar mPbLoading;

    public static CNLoginWayFragment newInstance(Bundle arguments) {
        CNLoginWayFragment fragment = new CNLoginWayFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSupportedComponent.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));

        mAdapter = new CNLoginWayAdapter(getActivity());
        Collection<WASdkLoginType> loginTypeData = WASdkLogin.getInstance().getLoginTypeData();
        // onCreate runs before onCreateView, so mPbLoading is normally still null here. mLoading
        // carries the spinner state forward to initView.
        if (loginTypeData.isEmpty()) {
            mLoading = true;
            if (mPbLoading != null) {
                mPbLoading.setVisibility(View.VISIBLE);
            }
            WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {

                @Override
                public void onSuccess(int code, String msg, WASdkLoginTypeResult result) {
                    mLoading = false;
                    if (mPbLoading != null) {
                        mPbLoading.setVisibility(View.GONE);
                    }
                    // The list is built only after the query succeeds. Until then the adapter
                    // stays empty.
                    updateLoginTypeData(result.getData());
                }

                @Override
                public void onCancel() {
                    // A cancelled query closes the whole flow with RESULT_CANCELED.
                    mLoading = false;
                    if (mPbLoading != null) {
                        mPbLoading.setVisibility(View.GONE);
                    }
                    cancelLoadingDialog();
                    setResult(Activity.RESULT_CANCELED);
                    exit();
                }

                @Override
                public void onError(int code, String msg, WASdkLoginTypeResult result, Throwable t) {
                    // A failed query leaves the user on an empty list with an error toast. Nothing
                    // is retried.
                    mLoading = false;
                    if (mPbLoading != null) {
                        mPbLoading.setVisibility(View.GONE);
                    }
                    cancelLoadingDialog();
                    showShortToast(R.string.wa_sdk_load_login_method_error);
                }

            });
        } else {
            updateLoginTypeData(loginTypeData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_login_way, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setResult(Activity.RESULT_CANCELED);
        back();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == viewId) {
            onBackPressed();
        }
    }

    private void initView(View root) {
        ImageButton ibBack = (ImageButton) root.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibBack.setImageResource(R.drawable.wa_sdk_back);
        ibBack.setOnClickListener(this);
        root.findViewById(R.id.tv_cn_user_titlebar_title).setVisibility(View.GONE);
        ImageView ivLogo = (ImageView) root.findViewById(R.id.iv_cn_user_titlebar_logo);
        ivLogo.setVisibility(View.VISIBLE);
        ivLogo.setImageResource(R.drawable.wa_sdk_ic_cn_logo);

        ListView lv = (ListView) root.findViewById(R.id.lv_login_way);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with no item or an empty platform do nothing when tapped.
                WASdkLoginType type = mAdapter.getItem(position);
                if (type == null) {
                    return;
                }
                String platform = type.getPlatform();
                if (StringUtil.isEmpty(platform)) {
                    return;
                }

                // ACCOUNT and WINGA lead to the same account screen. Any platform not listed here
                // is ignored on click.
                switch (platform) {
                    case "ACCOUNT":
                    case "WINGA":
                        openNewFragment(CNAccountLoginFragment.newInstance(getArguments()));
                        break;
                    case "WECHAT":
                        wxLogin();
                        break;
                    case "GUEST":
                        anonymousLogin();
                        break;
                }
            }
        });

        mPbLoading = (ProgressBar) root.findViewById(R.id.pb_login_loading);
        // Shows the spinner if the query started in onCreate is still pending.
        mPbLoading.setVisibility(mLoading ? View.VISIBLE : View.GONE);
    }

    private void anonymousLogin() {
        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);
        Bundle arguments = getArguments();
        String extInfo = "";
        if (arguments != null) {
            extInfo = arguments.getString("extra_ext_info", "");
        }
        // Guest login sends "GUEST" with empty second and third arguments, and the ext info from
        // the arguments as the last argument.
        WASdkCNUser.getInstance().loginWA("GUEST", "", "", new WACallback<WALoginResult>() {

            @Override
            public void onSuccess(int code, String msg, WALoginResult result) {
                dismissLoadingDialog();
                // A success callback with a null result is treated as a failed login, and the user
                // stays on the list.
                if (null == result) {
                    LogUtil.e(WASdkConstants.TAG, "WAUserManagerView--" + getString(R.string.wa_sdk_login_faild));
                    showShortToast(R.string.wa_sdk_login_faild);
                } else {
                    WASdkCNUser.getInstance().getLoginSession().resetWAUserName();
                    Intent intent = new Intent();
                    Bundle arguments = getArguments();
                    if (arguments == null) {
                        arguments = new Bundle();
                    }
                    // The result goes into the fragment's arguments Bundle. That Bundle becomes
                    // the activity result and is also passed to whichever follow-up screen opens.
                    arguments.putParcelable("extra_login_result_data", result);
                    intent.putExtras(arguments);
                    setResult(Activity.RESULT_OK, intent);

                    // RESULT_OK is already set before this branch runs. With a bound mobile,
                    // userStatus 1 and loginRna 1 or 2, the real-name screen opens. Example:
                    // status 1 and rna 2 put extra_real_name_type=2. A bound mobile with any other
                    // status or rna value exits. An unbound mobile opens the bind-mobile tips
                    // screen.
                    if (result.isBindMobile()) {
                        if (1 == result.getUserStatus() && (1 == result.getLoginRna() || 2 == result.getLoginRna())) {
                            arguments.putInt("extra_real_name_type", result.getLoginRna());
                            openNewFragment(RealNameAuthFragment.newInstance(arguments));
                        } else {
                            exit();
                        }
                    } else {
                        openNewFragment(CNBindMobileTipsFragment.newInstance(arguments));
                    }
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
                showShortToast(R.string.wa_sdk_login_cancel);
                setResult(Activity.RESULT_CANCELED);
                exit();
            }

            @Override
            public void onError(int code, String msg, WALoginResult result, Throwable t) {
                dismissLoadingDialog();
                showShortToast(R.string.wa_sdk_login_faild);
                Intent intent = new Intent();
                // The error path always returns a result carrying the callback's code and message,
                // even when none was supplied. Only that result is put in the intent, not the
                // fragment's arguments.
                if (result == null) {
                    result = new WALoginResult();
                }
                result.setCode(code);
                result.setMessage(msg);
                intent.putExtra("extra_login_result_data", result);

                setResult(Activity.RESULT_FIRST_USER, intent);
                exit();
            }

        }, extInfo);
    }

    private void wxLogin() {
        // Cancelling this dialog only records RESULT_CANCELED. The WeChat login call is left
        // running.
        showLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(Activity.RESULT_CANCELED);
            }

        });

        Bundle arguments = getArguments();
        String extInfo = "";
        if (arguments != null) {
            extInfo = arguments.getString("extra_ext_info", "");
        }

        WAUserProxy.login(getActivity(), "WECHAT", new WACallback<WALoginResult>() {

            @Override
            public void onSuccess(int code, String msg, WALoginResult result) {
                dismissLoadingDialog();
                Bundle arguments = getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                // On success the stored user name is reset through a new WALoginSession before the
                // result is returned and the flow exits.
                new WALoginSession(getActivity()).resetWAUserName();
                arguments.putParcelable("extra_login_result_data", result);
                Intent intent = new Intent();
                intent.putExtras(arguments);

                setResult(Activity.RESULT_OK, intent);
                exit();
            }

            @Override
            public void onCancel() {
                // A cancelled WeChat login keeps the user on the list rather than exiting.
                dismissLoadingDialog();
                showShortToast(R.string.wa_sdk_login_cancel);
                setResult(Activity.RESULT_CANCELED);
            }

            @Override
            public void onError(int code, String msg, WALoginResult result, Throwable t) {
                // On error RESULT_FIRST_USER is set with the code and message, but the screen
                // stays open. Code -402 shows a network toast, 500 a server toast, and anything
                // else the generic failure toast.
                dismissLoadingDialog();

                if (result == null) {
                    result = new WALoginResult();
                }
                result.setCode(code);
                result.setMessage(msg);

                Bundle arguments = getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putParcelable("extra_login_result_data", result);

                Intent intent = new Intent();

                intent.putExtras(arguments);

                setResult(Activity.RESULT_FIRST_USER, intent);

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

        }, extInfo);
    }

    private void updateLoginTypeData(Collection<WASdkLoginType> loginTypeData) {
        String platform;
        // Entries are read from WASdkLogin's current login types.
        for (WASdkLoginType type : WASdkLogin.getInstance().getLoginTypeData()) {
            platform = type.getPlatform();
            // 账号登录对应 WINGA 组件
            if ("ACCOUNT".equals(platform)) {
                platform = "WINGA";
            }
            // GUEST is tested on the original platform and always passes. Other types need a
            // component under the mapped name. Example: ACCOUNT is kept when a "WINGA" component
            // exists, and WECHAT needs a "WECHAT" key.
            if ("GUEST".equals(type.getPlatform()) || mSupportedComponent.containsKey(platform)) {
                mAdapter.add(type, false);
            }
        }

        // The list view is refreshed once, after all matching types are added.
        mAdapter.notifyDataSetChanged();
    }
}
