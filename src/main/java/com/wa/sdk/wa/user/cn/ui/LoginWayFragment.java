/*
 * Lists the available login ways and starts the chosen one. The list comes from LoginWayManager
 * and is fetched through LoadLoginWaysCallback when empty. It is filtered to guest plus the ways
 * that the USR module components enable. Guest logs in through CnUserManager with LoginCallback,
 * WeChat through WAUserProxy with WechatLoginCallback, and any other type opens WinGaFragment.
 * Those callbacks set the activity result and navigate through this fragment.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.user.LoginWayManager;
import com.wa.sdk.wa.user.cn.CnUserManager;
import com.wa.sdk.wa.user.cn.loginway.LoginWayAdapter;
import com.wa.sdk.wa.user.LoginWayItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginWayFragment extends BaseFragment {

    LoginWayAdapter adapter;
    ProgressBar progressBar;
    /**
     * Holds the component entries of the USR module, keyed by login type; a way other than GUEST
     * is shown only if its type is a key here.
     */
    private final Map components = new HashMap();
    /**
     * Package-private, like progressBar, so LoadLoginWaysCallback can end the loading state.
     */
    boolean loading = false;

    public static LoginWayFragment newInstance(Bundle extras) {
        LoginWayFragment lwf = new LoginWayFragment();
        if (extras != null) {
            lwf.setArguments(extras);
        }

        return lwf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filled before showLoginWays can run below, because its filter reads this map.
        components.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));

        adapter = new LoginWayAdapter(getActivity());
        // onCreate runs before onCreateView, so progressBar is still null here on first creation;
        // the loading flag lets initViews show the bar once it is inflated.
        Collection loginWays = LoginWayManager.getInstance().getLoginWays();
        if (loginWays.isEmpty()) {
            loading = true;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            LoginWayManager.getInstance().fetchLoginWays(new LoadLoginWaysCallback(this));
        } else {
            showLoginWays(loginWays);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_login_way, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActionDone() {
        super.onActionDone();
        setResultCode(Activity.RESULT_CANCELED);
        popFragment();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onActionDone();
        }
    }

    private void initViews(View view) {
        ImageButton backButton = (ImageButton) view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);

        view.findViewById(R.id.tv_cn_user_titlebar_title).setVisibility(View.GONE);
        ImageView logo = (ImageView) view.findViewById(R.id.iv_cn_user_titlebar_logo);
        logo.setVisibility(View.VISIBLE);
        logo.setImageResource(R.drawable.wa_sdk_ic_cn_logo);

        ListView listView = (ListView) view.findViewById(R.id.lv_login_way);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoginWayItem item = (LoginWayItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Highlights the chosen row before the login starts.
                adapter.positionSelected(position);
                adapter.notifyDataSetChanged();

                Bundle extras = getArguments();

                if ("GUEST".equals(item.getType())) {
                    loginAsGuest();
                } else if ("WECHAT".equals(item.getType())) {
                    loginWithWechat();
                } else {
                    // Every type other than GUEST and WECHAT opens the WinGa screen with the same
                    // arguments.
                    pushFragment(WinGaFragment.newInstance(extras));
                }
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.pb_login_loading);
        // Shows the bar only while a fetch started in onCreate is still running when the view is
        // created.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    final void loginAsGuest() {
        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);
        Bundle extras = getArguments();
        // An empty string is passed when no extra info was given.
        String externalInfo = "";
        if (extras != null) {
            externalInfo = extras.getString("extra_ext_info", "");
        }
        CnUserManager.getInstance().login("GUEST", "", "", new LoginCallback(this), externalInfo);
    }

    final void loginWithWechat() {
        // The cancel listener only dismisses the dialog; nothing else is canceled here.
        showLoadingDialogDefault(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        Bundle extras = getArguments();
        String externalInfo = "";
        if (extras != null) {
            externalInfo = extras.getString("extra_ext_info", "");
        }
        WAUserProxy.login(getActivity(), "WECHAT", new WechatLoginCallback(this), externalInfo);
    }

    void showLoginWays(Collection loginWayItems) {
        // Builds the list from LoginWayManager's current ways, and ACCOUNT is matched under the
        // key WINGA. Example: with types GUEST, ACCOUNT and WECHAT and components holding only
        // WINGA, GUEST and ACCOUNT are added and WECHAT is skipped.
        for (LoginWayItem item : (Collection<LoginWayItem>) LoginWayManager.getInstance().getLoginWays()) {
            String loginType = item.getType();
            if ("ACCOUNT".equals(loginType)) {
                loginType = "WINGA";
            }
            if ("GUEST".equals(item.getType()) || components.containsKey(loginType)) {
                adapter.addLoginWay(item, false);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
