/*
 * Shows the login platforms the user can switch to as a list and, when one is tapped, runs an
 * account switch through WAUserProxy and hands the result back to the hosting WAAccountActivity.
 * onCreateView inflates the layout and calls initView, which sizes the list, wires the item click
 * and then calls initData. initData loads the USR components into mSupportedComponent before any
 * login type is filtered against that map. Login types come from the cached WASdkLogin data or,
 * when that is empty, from an asynchronous queryLoginType call that shows the progress bar while
 * it runs. A successful switch stores the WALoginResult in a Bundle and closes the activity.
 */
package com.wa.sdk.wa.user.ui.fraggment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.adapter.AccountAdapter;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WASwitchAccountFragment extends BaseFragment {

    /**
     * Backs the list; it is created in initView and filled only through updateLoginTypeData.
     */
    private AccountAdapter mAdapter;
    private ProgressBar mPbLoading;

    /**
     * USR components keyed by platform name; a login type is listed only if its platform is a key
     * here.
     */
    private final Map<String, WAComponent> mSupportedComponent = new HashMap<>();

    /**
     * Factory that attaches the given bundle as the fragment's arguments.
     */
    public static WASwitchAccountFragment newInstance(Bundle bundle) {
        WASwitchAccountFragment fragment = new WASwitchAccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.wa_sdk_fragment_switch_account, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onClick(View v) {

    }

    private void initView(View view) {
        setTitleText();

        ListView listView = (ListView) view.findViewById(R.id.wa_sdk_lv_change_account_list);
        mPbLoading = (ProgressBar) view.findViewById(R.id.pb_switch_account_loading);
        // set list view width
        int width= 14 * getResources().getDimensionPixelSize(R.dimen.wa_sdk_textSize_level3);
        // Target width is fourteen times the level-3 text size, reduced to leave 50 px when the
        // screen is too narrow: with a 16 px text size the target is 224 px, and on a 260 px
        // screen 260 <= 274, so the width becomes 210 px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        if (screenWidth <= width + 50) {
            width = screenWidth - 50;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With no params yet, new ones are built with wrap-content height; otherwise only the
        // width of the existing params is changed.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = width;
        }
        listView.setLayoutParams(params);

        mAdapter = new AccountAdapter(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WASdkLoginType item = mAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                String platform = item.getPlatform();
                // A guest entry is switched through the WINGA platform, the same mapping
                // updateLoginTypeData uses when it checks guest types.
                if ("GUEST".equals(platform)) {
                    platform = "WINGA";
                }

                switchAccount(platform);
            }
        });

        initData();
    }

    private void initData() {

        // Must run before any updateLoginTypeData call, because that method filters against this
        // map.
        mSupportedComponent.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));

        if (mAdapter == null) {
            return;
        }

        Collection<WASdkLoginType> loginTypes = WASdkLogin.getInstance().getLoginTypeData();

        // With no cached login types, the network query runs only while the adapter is still
        // empty; a non-empty adapter already has entries, so the spinner is just hidden.
        if (loginTypes == null || loginTypes.isEmpty()) {
            if (mAdapter.isEmpty()) {
                mPbLoading.setVisibility(View.VISIBLE);

                WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WASdkLoginTypeResult result) {
                        // The data collection is passed on as is; updateLoginTypeData returns at
                        // once on null.
                        updateLoginTypeData(result.getData());
                        mPbLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                        mPbLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(int code, String msg, WASdkLoginTypeResult result, Throwable e) {
                        mPbLoading.setVisibility(View.GONE);
                    }
                });
            } else {
                mPbLoading.setVisibility(View.GONE);
            }
        } else {
            updateLoginTypeData(loginTypes);
        }
    }

    /**
     * Appends each login type whose platform is a key of mSupportedComponent, without clearing the
     * adapter, then refreshes the list once. WINGA and GUEST entries are checked as WINGA and kept
     * only when getLoginFlowType() returns 1, and skipped otherwise; for example, a GUEST entry
     * with flow type 1 is listed if WINGA is a supported component.
     */
    private void updateLoginTypeData(Collection<WASdkLoginType> loginTypes) {
        if (loginTypes == null) {
            return;
        }
        for (WASdkLoginType loginType : loginTypes) {
            String platform = loginType.getPlatform();

            if ("WINGA".equals(platform) || "GUEST".equals(platform)) {
                if (1 == WASdkProperties.getInstance().getLoginFlowType()) {
                    platform = "WINGA";
                } else {
                    continue;
                }
            }

            if (mSupportedComponent.containsKey(platform)) {
                mAdapter.add(loginType, false);
            }
        }

        mAdapter.notifyDataSetChanged();

    }

    /**
     * Sets the title only when hosted by WAAccountActivity; any other host keeps its own title.
     */
    private void setTitleText() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity)activity).setTitleText(R.string.wa_sdk_switch_account);
        }
    }

    /**
     * Every outcome dismisses the loading dialog. Success returns the result to the activity with
     * result code 2 under the key wa_sdk_extra_data and exits, error shows a toast, and cancel
     * does nothing more.
     */
    private WACallback<WALoginResult> mCallback = new WACallback<WALoginResult>() {
        @Override
        public void onSuccess(int code, String msg, WALoginResult result) {
            dismissLoadingDialog();

            Bundle bundle = new Bundle();
            bundle.putParcelable("wa_sdk_extra_data", result);
            exitAccountManager(2, bundle);
        }

        @Override
        public void onCancel() {
            dismissLoadingDialog();
        }

        @Override
        public void onError(int code, String msg, WALoginResult result, Throwable e) {
            dismissLoadingDialog();
            showShortToast(R.string.wa_sdk_switch_account_login_error);
        }
    };

    /**
     * The loading dialog is cancelable, but its cancel listener is empty, so cancelling it does
     * not stop the switch call started below.
     */
    private void switchAccount(String platform) {
        showLoadingDialog(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        WAUserProxy.switchAccount(getActivity(), platform, mCallback);
    }

    /**
     * When the host is not WAAccountActivity, no result is set and nothing exits.
     */
    private void exitAccountManager(int resultCode, Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            WAAccountActivity wa = (WAAccountActivity) activity;
            wa.setResult(resultCode, bundle);

            wa.exit();
        }
    }
}
