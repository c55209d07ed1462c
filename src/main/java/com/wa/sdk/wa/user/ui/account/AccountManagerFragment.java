/*
 * Hosts the account management screen: it lists the login ways that can be linked, loads which of
 * them are already bound, and runs the bind, unbind and create-account flows through UserManager.
 * The adapter and callback classes share its package-private state: boundAccounts and
 * wingaUserIds, which AccountListCallback fills, accountsLoaded, which gates the row buttons, and
 * bindCancelled, which makes late success results be ignored. Views exist only after onCreateView,
 * so loading starts in onViewCreated. Each flow disables its button and shows a loading dialog
 * until its callback restores them.
 */
package com.wa.sdk.wa.user.ui.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.core.SdkConfigManager;
import com.wa.sdk.wa.core.model.SdkConfigModel;
import com.wa.sdk.wa.user.LoginWayManager;
import com.wa.sdk.wa.user.UserManager;
import com.wa.sdk.wa.user.LoginWayItem;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;
import com.wa.sdk.wa.widget.CommonDialogBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Fragment showing available login ways.
 *
 */

public class AccountManagerFragment extends BaseFragment {

    /**
     * Platforms enabled for the USR module; showAccounts lists only login ways whose platform is a
     * key here.
     */
    private final Map components = new HashMap();
    AccountAdapter adapter;
    ProgressBar progressBar;
    Button createButton;
    private Button switchButton;

    /**
     * Maps a platform name to the bound WAAccount. The callbacks add and remove entries, and its
     * size decides how unbindAccount treats a request.
     */
    final Map boundAccounts = new HashMap();
    /**
     * User ids of WINGA accounts; unbindAccount checks the client id against this set before
     * letting the last binding go.
     */
    final SortedSet wingaUserIds = new TreeSet();
    /**
     * Set by AccountListCallback after it receives a non-empty list; until then every row button
     * is disabled.
     */
    boolean accountsLoaded = false;
    /**
     * Reset when a bind starts; while it is true, AccountListCallback and BindAccountCallback drop
     * their success results.
     */
    boolean bindCancelled = false;

    /**
     * @param extras additional parameters
     * @return fragment instance
     */
    public static AccountManagerFragment newInstance(Bundle extras) {
        AccountManagerFragment fragment = new AccountManagerFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled before the adapter exists so the platform filter is ready when showAccounts first
        // runs.
        components.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        adapter = new AccountAdapter(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_account_manager, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreateView because loadAccounts may use progressBar, which
        // initViews sets.
        loadAccounts();
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.wa_sdk_btn_account_create) {
            createAccount();
        } else if (v.getId() == R.id.wa_sdk_btn_account_switch) {
            openSwitchFragment();
        }
    }

    private void initViews(View rootView) {
        setTitle();
        ListView accountList = (ListView) rootView.findViewById(R.id.wa_sdk_lv_account_list);
        accountList.setAdapter(adapter);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_account_manager_loading);

        createButton = (Button) rootView.findViewById(R.id.wa_sdk_btn_account_create);
        createButton.setOnClickListener(this);
        switchButton = (Button) rootView.findViewById(R.id.wa_sdk_btn_account_switch);
        switchButton.setOnClickListener(this);
        // Without a config, both buttons keep the visibility set in the layout.
        SdkConfigModel config = SdkConfigManager.getInstance().getConfig();
        if (null != config) {
            createButton.setVisibility(1 == config.getCreateAccountStatus() ? View.VISIBLE : View.GONE);
            switchButton.setVisibility(1 == config.getSwitchAccountStatus() ? View.VISIBLE : View.GONE);
        }
    }

    private void loadAccounts() {
        if (adapter == null) return;
        Collection loginWayList = LoginWayManager.getInstance().getLoginWays();
        // With no cached login ways, a fetch starts only while the list is empty; if rows are
        // already shown, the spinner is just hidden.
        if (loginWayList == null || loginWayList.isEmpty()) {
            if (adapter.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                LoginWayManager.getInstance().fetchLoginWays(new LoginWaysCallback(this));
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            showAccounts(loginWayList);
        }
    }

    /**
     * Rebuilds the rows from scratch, then fetches the bound accounts only if they have not loaded
     * yet. A null collection does nothing.
     */
    void showAccounts(Collection loginWayList) {
        if (loginWayList != null) {
            adapter.clearItems(false);
            for (LoginWayItem itemData : (Collection<LoginWayItem>) loginWayList) {
                String platform = itemData.getPlatform();
                // Blank names, WINGA, GUEST and platforms not configured for this module are left
                // out.
                if (!StringUtil.isEmpty(platform)
                        && !"WINGA".equals(platform)
                        && !"GUEST".equals(platform)//过滤ID和游客
                        && components.containsKey(platform)) {
                    adapter.addItem(itemData, false);
                }
            }
            // Notifies once after the loop instead of once per item.
            adapter.notifyDataSetChanged();
            if (!accountsLoaded) {
                refreshAccounts();
            }
        }
    }

    private void setTitle() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(R.string.wa_sdk_account_manager);
        }
    }

    private void openSwitchFragment() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).addFragmentToStackWithAnimation(AccountSwitchFragment.newInstance(null));
        }
    }

    private void refreshAccounts() {
        // The dialog stays up until AccountListCallback dismisses it on success, error or cancel.
        showLoadingDialog(null, true, false, new RefreshCancelListener(this));
        UserManager.getInstance().fetchAccounts(false, new AccountListCallback(this));
    }

    final void startBinding(@NonNull String platform, @NonNull TextView statusText, @NonNull Button actionButton) {
        // A request for a platform that is already bound is ignored.
        if (!boundAccounts.containsKey(platform)) {
            bindCancelled = false;
            showLoadingDialog("", true, false, new BindCancelListener(this, actionButton));
            // Disabled so repeated taps cannot start parallel binds; BindAccountCallback enables
            // it again from the bind flag.
            actionButton.setEnabled(false);
            UserManager.getInstance().bindAccount(getActivity(), platform, "", new BindAccountCallback(this, statusText, actionButton, platform));
        }
    }

    void unbindAccount(@NonNull String platform, @NonNull String userId, @NonNull TextView statusText, @NonNull Button actionButton) {
        // With several bindings, one can be removed at once. With exactly one, the removal is
        // offered only behind a warning, and only when the client id is among the WINGA ids;
        // otherwise a dialog says it is not allowed.
        if (!boundAccounts.isEmpty() && boundAccounts.containsKey(platform)) {
            if (boundAccounts.size() > 1) {
                performUnbind(platform, userId, statusText, actionButton);
            } else if (boundAccounts.size() == 1 && wingaUserIds.contains(WACoreProxy.getClientId(getActivity()))) {
                new CommonDialogBuilder(getActivity())
                        .setTitle(R.string.wa_sdk_warning)
                        .setMessage(R.string.wa_sdk_warning_last_account)
                        .setNegativeButton(R.string.wa_sdk_cancel, new CancelUnbindListener(this))
                        .setPositiveButton(R.string.wa_sdk_ok, new ConfirmUnbindListener(this, platform, userId, statusText, actionButton))
                        .show();
            } else {
                new CommonDialogBuilder(getActivity())
                        .setTitle(R.string.wa_sdk_unbind_account)
                        .setMessage(R.string.wa_sdk_error_not_allow_unbind)
                        .setPositiveButton(R.string.wa_sdk_ok, new DismissUnbindListener(this))
                        .show();
            }
        }
    }

    final void performUnbind(@NonNull String platform, @NonNull String userId, @NonNull TextView statusText, @NonNull Button actionButton) {
        // Prefilled with the platform and user id; UnbindCallback adds the code and message before
        // reporting it.
        WABindResult bindResult = new WABindResult();
        bindResult.setPlatform(platform);
        bindResult.setPlatformUserId(userId);
        showLoadingDialog(null, true, false, new UnbindCancelListener(this, actionButton));
        actionButton.setEnabled(false);
        UserManager.getInstance().unbindAccount(platform, userId, new UnbindCallback(this, platform, actionButton, statusText, bindResult));
    }

    // Creates a new account
    final void reloadAccounts() {
        // Blocks the screen while the account is created; CreateAccountCallback closes the dialog
        // and re-enables createButton on every outcome.
        showLoadingDialog(null, false, false, new ReloadCancelListener(this));
        UserManager.getInstance().createAccount(new CreateAccountCallback(this));
    }

    private void createAccount() {
        // Disabled while the confirmation dialog is open so a second tap cannot open another.
        createButton.setEnabled(false);
        new CommonDialogBuilder(getActivity(),true, new CreateAccountCancelListener(this))
                .setTitle(R.string.wa_sdk_warning)
                .setMessage(R.string.wa_sdk_warning_new_account)
                .setNegativeButton(R.string.wa_sdk_cancel, new CancelCreateListener(this))
                .setPositiveButton(R.string.wa_sdk_ok, new ConfirmCreateListener(this))
                .show();
    }

    void finishWithResult(int result, Bundle extras) {
        FragmentActivity activity = getActivity();
        // Outside WAAccountActivity nothing happens and the result is dropped.
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setResult(result, extras);
            ((WAAccountActivity) activity).exit();
        }
    }

    /**
     * Null or strings shorter than 3 come back unchanged. Lengths 3 to 5 keep the first and last
     * character ("abcd" becomes "a**d"), lengths 6 to 8 keep two at each end ("abcdefg" becomes
     * "ab***fg"), and longer strings keep three characters in front and four behind.
     */
    String maskAccount(String name) {
        if (name != null && name.length() >= 3) {
            StringBuilder builder = new StringBuilder(name);
            if (name.length() < 6) {
                for (int i = 1; i < builder.length() - 1; i++) {
                    builder.replace(i, i + 1, "*");
                }
            } else if (name.length() < 9) {
                for (int i = 2; i < builder.length() - 2; i++) {
                    builder.replace(i, i + 1, "*");
                }
            } else {
                for (int i = 3; i < builder.length() - 4; i++) {
                    builder.replace(i, i + 1, "*");
                }
            }
            // Removes stars starting at index 3 so the result is exactly 11 characters:
            // "abcdefghijkl" is starred to "abc*****ijkl", loses one star and becomes
            // "abc****ijkl".
            if (builder.length() > 11) {
                builder.delete(3, builder.length() + 3 - 11);
            }
            name = builder.toString();
        }
        return name;
    }

}
