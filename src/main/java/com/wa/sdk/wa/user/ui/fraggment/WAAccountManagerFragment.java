/*
 * Shows one row per supported login platform with a bind or unbind button, plus buttons to create
 * a new account or open the switch-account screen. onCreate loads the "USR" components, and after
 * the view exists initData gets login types, cached or queried. updateLoginTypeData then filters
 * them into the adapter and runs queryBoundAccount once, which fills mBoundAccounts and
 * mBoundDevices and sets mBoundAccountLoaded so getView enables the buttons. Row clicks go to
 * doBindAccount or doUnbindAccount, which edit mBoundAccounts and the row directly and report each
 * outcome to WAAccountManager.onBoundAccountChanged. Cached online client parameters decide which
 * buttons are shown or enabled.
 */
package com.wa.sdk.wa.user.ui.fraggment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WAAccountManager;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;
import com.wa.sdk.wa.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class WAAccountManagerFragment extends BaseFragment {
    /**
     * Keys are the component names of module "USR"; a login type becomes a row only if its
     * platform string is one of these keys.
     */
    private final Map<String, WAComponent> mSupportedComponent = new HashMap<>();
    /**
     * Platform to bound account; whether a platform has a key here decides if its row offers bind
     * or unbind. Accounts of platform "WINGA" are never stored here.
     */
    private final Map<String, WAAccount> mBoundAccounts = new HashMap<>();
    /**
     * Platform user ids of bound "WINGA" accounts, with duplicates collapsed; doUnbindAccount
     * looks for this device's client id here.
     */
    private final SortedSet<String> mBoundDevices = new TreeSet<>();

    /**
     * Stays false until queryBoundAccount succeeds; while false getView disables every row button
     * and updateLoginTypeData queries again.
     */
    private boolean mBoundAccountLoaded = false;

    /**
     * Set by cancelling a loading dialog so that a late onSuccess is ignored. doBindAccount and
     * queryBoundAccount reset it.
     */
    private boolean mCanceled = false;

    private BindAccountAdapter mAdapter;
    /**
     * Visible only while login types are being fetched in initData.
     */
    private ProgressBar mPbLoading;
    private Button mBtnCreateAccount;
    private Button mBtnChangeAccount;

    /**
     * The bundle is attached as fragment arguments, so Android keeps it when the fragment is
     * recreated.
     */
    public static WAAccountManagerFragment newInstance(Bundle data) {
        WAAccountManagerFragment fragment = new WAAccountManagerFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled once per fragment instance. Rows are later matched against these keys.
        mSupportedComponent.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        // Created here rather than in onCreateView so its rows outlive a recreated view; initData
        // uses that to skip a refetch.
        mAdapter = new BindAccountAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_account_manager, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initView, so mPbLoading and the adapter-backed list already exist when data
        // arrives.
        initData();
    }

    @Override
    public void onClick(View view) {
        // The fragment itself is the click listener for both bottom buttons, set in initView.
        if (view.getId() == R.id.wa_sdk_btn_account_create) {
            createAccount();
        } else if (view.getId() == R.id.wa_sdk_btn_account_switch) {
            switchAccount();
        }
    }

    private void initView(View view) {
        setTitleText();

        ListView lvAccountList = view.findViewById(R.id.wa_sdk_lv_account_list);
        lvAccountList.setAdapter(mAdapter);

        mPbLoading = view.findViewById(R.id.pb_account_manager_loading);

        mBtnCreateAccount = view.findViewById(R.id.wa_sdk_btn_account_create);
        mBtnCreateAccount.setOnClickListener(this);

        mBtnChangeAccount = view.findViewById(R.id.wa_sdk_btn_account_switch);
        mBtnChangeAccount.setOnClickListener(this);

        // With no client parameter both buttons keep the visibility from the layout; otherwise a
        // value of 1 shows a button and any other value hides it.
        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        if (clientParameter != null) {
            mBtnCreateAccount.setVisibility(1 == clientParameter.getEnableNewAccount() ? View.VISIBLE : View.GONE);
            mBtnChangeAccount.setVisibility(1 == clientParameter.getEnableChangeAccount() ? View.VISIBLE : View.GONE);
        }
    }

    private void initData() {
        if (mAdapter == null) {
            return;
        }

        // Cached login types are used at once. With no cache, a query is made only if the adapter
        // is empty; if rows survive from an earlier view they are kept and only the spinner is
        // hidden.
        Collection<WASdkLoginType> accountType = WASdkLogin.getInstance().getLoginTypeData();
        if (accountType != null && !accountType.isEmpty()) {
            updateLoginTypeData(accountType);
        } else if (mAdapter.isEmpty()) {
            mPbLoading.setVisibility(View.VISIBLE);

            WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                @Override
                public void onSuccess(int code, String message, WASdkLoginTypeResult data) {
                    // A null data list makes updateLoginTypeData return early, leaving the current
                    // rows and hiding the spinner.
                    updateLoginTypeData(data.getData());
                    mPbLoading.setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {
                    mPbLoading.setVisibility(View.GONE);
                }

                @Override
                public void onError(int code, String message, WASdkLoginTypeResult data, Throwable e) {
                    mPbLoading.setVisibility(View.GONE);
                }
            });
        } else {
            mPbLoading.setVisibility(View.GONE);
        }
    }

    private void updateLoginTypeData(Collection<WASdkLoginType> accountType) {
        if (accountType == null) {
            return;
        }

        // Cleared and filled without refreshing, so the list redraws once after the loop.
        mAdapter.clear(false);

        for (WASdkLoginType type : accountType) {
            String platform = type.getPlatform();

            // Empty, "WINGA" and "GUEST" platforms never get a row; "WINGA" accounts are tracked
            // as devices instead.
            if (StringUtil.isEmpty(platform) || "WINGA".equals(platform) || "GUEST".equals(platform)) {
                continue;
            }

            // Example: types P1, GUEST, P2 with supported components {P1} give one row, P1. Rows
            // keep the order of the incoming collection.
            if (mSupportedComponent.containsKey(platform)) {
                mAdapter.add(type, false);
            }
        }

        mAdapter.notifyDataSetChanged();

        // Bound accounts are fetched only until one fetch succeeds; after a failed fetch the next
        // call here tries again.
        if (!mBoundAccountLoaded) {
            queryBoundAccount();
        }
    }

    /**
     * Sets the title only when hosted by WAAccountActivity; any other host is left untouched.
     */
    private void setTitleText() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(R.string.wa_sdk_account_manager);
        }
    }

    /**
     * Pushes the switch-account screen onto the host's back stack, so this fragment stays
     * underneath.
     */
    private void switchAccount() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).addFragmentToStackWithAnimation(WASwitchAccountFragment.newInstance(null));
        }
    }

    private void queryBoundAccount() {
        // Cleared first so a cancel from an earlier dialog doesn't suppress this result.
        mCanceled = false;

        // Cancelling the dialog doesn't stop the request; it only makes a later onSuccess drop its
        // data.
        showLoadingDialog(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCanceled = true;
            }
        });

        WAAccountManager.getInstance().queryBoundAccount(false, new WACallback<WAAccountResult>() {
            @Override
            public void onSuccess(int code, String message, WAAccountResult data) {
                // Dismissed before the cancel check so the dialog is closed on every success.
                dismissLoadingDialog();
                if (mCanceled) {
                    return;
                }

                List<WAAccount> accounts = data.getAccounts();
                // An empty list still counts as loaded, so the bind buttons become enabled.
                if (accounts == null || accounts.isEmpty()) {
                    mBoundAccountLoaded = true;
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                for (WAAccount account : accounts) {
                    // Entries are added without clearing either collection first; a second account
                    // for the same platform replaces the first in mBoundAccounts.
                    if ("WINGA".equals(account.getPlatform())) {
                        mBoundDevices.add(account.getPlatformUserId());
                    } else {
                        mBoundAccounts.put(account.getPlatform(), account);
                    }
                }

                mBoundAccountLoaded = true;

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message, WAAccountResult data, Throwable e) {
                // Codes -202 and 4014 both get the need-login message. mBoundAccountLoaded stays
                // false, so the row buttons stay disabled.
                if (-202 == code || 4014 == code) {
                    showShortToast(R.string.wa_sdk_need_login);
                } else {
                    showShortToast(R.string.wa_sdk_read_account_error);
                }

                mAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * A platform already in mBoundAccounts is ignored. Otherwise the button stays disabled until a
     * callback or a dialog cancel re-enables it.
     */
    private void doBindAccount(@NonNull final String platform, @NonNull final TextView textView, @NonNull final Button button) {
        if (mBoundAccounts.containsKey(platform)) {
            return;
        }

        mCanceled = false;

        // Cancelling also asks the manager to cancel binding and re-enables the button at once.
        showLoadingDialog("", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WAAccountManager.getInstance().cancelBinding();
                mCanceled = true;
                button.setEnabled(true);
            }
        });

        button.setEnabled(false);

        WAAccountManager.getInstance().bindingAccount(getActivity(), platform, "", new WABindCallback() {
            @Override
            public void onSuccess(int code, String msg, WABindResult wabindResult) {
                // A success that arrives after a cancel only closes the dialog; the row and the
                // map stay unchanged.
                dismissLoadingDialog();
                if (mCanceled) {
                    return;
                }

                // The account is keyed by the platform returned in the result, not by the platform
                // that was requested.
                WAAccount account = new WAAccount();
                String tmpPlatform = wabindResult.getPlatform();
                account.setPlatform(tmpPlatform);
                account.setPlatformUserId(wabindResult.getPlatformUserId());
                mBoundAccounts.put(tmpPlatform, account);

                // The row is updated in place instead of through notifyDataSetChanged; the next
                // getView shows the same state, since the map was updated first.
                textView.setText(encodeUserId(wabindResult.getPlatformUserId()));
                button.setText(R.string.wa_sdk_unbind);
                // After a bind the same button becomes unbind, enabled only when the unbind
                // parameter is 1.
                button.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);

                showShortToast(R.string.wa_sdk_bind_account_success);

                // true marks a bind event; the same flag is used for bind cancels and errors
                // below.
                WAAccountManager.getInstance().onBoundAccountChanged(true, wabindResult);
            }

            @Override
            public void onLoginAccount(String platform) {

            }

            @Override
            public void onBindingAccount(String platform, String platformUserId) {

            }

            @Override
            public void onCancel() {
                // Work is posted to the UI thread. With no attached activity nothing runs, so the
                // dialog and button are left as they are.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Restored by the bind parameter, since the row is still unbound.
                            button.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);
                            dismissLoadingDialog();
                            WABindResult bindResult = new WABindResult();
                            bindResult.setCode(WACallback.CODE_CANCELED);
                            bindResult.setMessage("Bind canceled");
                            WAAccountManager.getInstance().onBoundAccountChanged(true, bindResult);
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String msg, WABindResult wabindResult, Throwable throwable) {
                dismissLoadingDialog();

                // Code 4048 also sets the cached bind switch to 0, so this and every later bind
                // button stays disabled while that parameter object is kept.
                if (-202 == code || 4014 == code) {
                    showShortToast(R.string.wa_sdk_need_login);
                } else if (4018 == code) {
                    showShortToast(R.string.wa_sdk_account_bound_other_user);
                } else if (4048 == code){
                    showShortToast(R.string.wa_sdk_bind_account_failed);

                    WASdkOnlineParameter.getInstance().getClientParameter().setEnableBindAccount(0);
                } else {
                    showShortToast(R.string.wa_sdk_bind_account_error);
                }

                // Read after the switch above so a 4048 error leaves the button disabled.
                button.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);

                WABindResult bindResult = new WABindResult();
                bindResult.setCode(code);
                bindResult.setMessage(msg);
                // Error results carry the requested platform, because no platform came back from
                // the server.
                bindResult.setPlatform(platform);
                WAAccountManager.getInstance().onBoundAccountChanged(true, bindResult);
            }
        });
    }

    /**
     * Rules: with two or more bound accounts unbinding goes ahead at once. With exactly one, it is
     * allowed only after a warning, and only if this device's client id is among the bound "WINGA"
     * ids; otherwise a dialog refuses. Example: bound {P1} with the client id in mBoundDevices
     * gives the warning; without it, the refusal.
     */
    private void doUnbindAccount(@NonNull String platform, @NonNull String userId, @NonNull TextView textView, @NonNull Button button) {
        if (mBoundAccounts.isEmpty() || !mBoundAccounts.containsKey(platform)) {
            return;
        }

        if (mBoundAccounts.size() > 1) {
            unbindAccount(platform, userId, textView, button);
            return;
        }

        String deviceId = WACoreProxy.getClientId(getActivity());
        if (mBoundAccounts.size() == 1 && mBoundDevices.contains(deviceId)) {
            new CustomDialog(getActivity())
                    .setTitleText(R.string.wa_sdk_warning)
                    .setMessage(R.string.wa_sdk_warning_last_account)
                    .setNegativeButton(R.string.wa_sdk_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(R.string.wa_sdk_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The warning is closed before the request so its loading dialog isn't
                            // stacked under it.
                            dialog.cancel();
                            unbindAccount(platform, userId, textView, button);
                        }
                    })
                    .show();
        } else {
            new CustomDialog(getActivity())
                    .setTitleText(R.string.wa_sdk_unbind_account)
                    .setMessage(R.string.wa_sdk_error_not_allow_unbind)
                    .setPositiveButton(R.string.wa_sdk_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * bindResult is filled with platform and user id here and shared by all three callbacks, which
     * only add code and message.
     */
    private void unbindAccount(@NonNull final String platform, @NonNull final String userId, @NonNull final TextView textView, @NonNull final Button button) {
        final WABindResult bindResult = new WABindResult();
        bindResult.setPlatform(platform);
        bindResult.setPlatformUserId(userId);

        // Cancelling only re-enables the button; mCanceled isn't used here, so a later success
        // still updates the row and the map.
        showLoadingDialog(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                button.setEnabled(true);
            }
        });

        button.setEnabled(false);

        WAAccountManager.getInstance().unBindAccount(platform, userId, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult data) {
                // Removed first so the row's listener and the next getView both treat this
                // platform as unbound.
                mBoundAccounts.remove(platform);

                button.setTag(null);
                textView.setText(R.string.wa_sdk_account_unbound);
                button.setText(R.string.wa_sdk_bind);
                // After an unbind the button becomes bind, gated by the bind parameter.
                button.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);

                dismissLoadingDialog();
                showShortToast(R.string.wa_sdk_unbind_account_success);

                bindResult.setCode(code);
                bindResult.setMessage(message);
                // false marks an unbind event for the manager's listeners.
                WAAccountManager.getInstance().onBoundAccountChanged(false, bindResult);
            }

            @Override
            public void onCancel() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The account is still bound, so the unbind parameter decides the
                            // button state.
                            button.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);
                            dismissLoadingDialog();

                            bindResult.setCode(WACallback.CODE_CANCELED);
                            bindResult.setMessage("Unbind canceled");
                            WAAccountManager.getInstance().onBoundAccountChanged(false, bindResult);
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String message, WAResult data, Throwable e) {
                dismissLoadingDialog();

                if (-202 == code || 4014 == code) {
                    showShortToast(R.string.wa_sdk_need_login);
                } else if (4049 == code) {
                    // Code 4049 sets the cached unbind switch to 0 before the button state is
                    // read, so this and every later unbind button stay disabled.
                    WASdkOnlineParameter.getInstance().getClientParameter().setEnableUnbindAccount(0);

                    showShortToast(R.string.wa_sdk_unbind_account_failed);
                } else {
                    showShortToast(R.string.wa_sdk_unbind_account_error);
                }

                button.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);

                bindResult.setCode(code);
                bindResult.setMessage(message);
                WAAccountManager.getInstance().onBoundAccountChanged(false, bindResult);
            }
        });
    }

    private void createNewAccount() {
        // The cancel listener re-enables the create button, which createAccount disabled.
        showLoadingDialog(null, false, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mBtnCreateAccount.setEnabled(true);
            }
        });

        WAAccountManager.getInstance().createNewAccount(new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult data) {
                mBtnCreateAccount.setEnabled(true);
                dismissLoadingDialog();

                Bundle bundle = new Bundle();
                bundle.putParcelable("wa_sdk_extra_data", data);
                // Result code 2 plus the login result under "wa_sdk_extra_data" goes to the host
                // before it exits.
                exitAccountManager(2, bundle);
            }

            @Override
            public void onCancel() {
                mBtnCreateAccount.setEnabled(true);
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable e) {
                mBtnCreateAccount.setEnabled(true);
                dismissLoadingDialog();
                showShortToast(R.string.wa_sdk_create_account_error);
            }
        });
    }

    /**
     * The button is disabled while the warning is open. Cancel, back and dismiss re-enable it; OK
     * leaves it disabled until createNewAccount's callbacks re-enable it.
     */
    private void createAccount() {
        mBtnCreateAccount.setEnabled(false);

        new CustomDialog(getActivity(), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mBtnCreateAccount.setEnabled(true);
            }
        })
                .setTitleText(R.string.wa_sdk_warning)
                .setMessage(R.string.wa_sdk_warning_new_account)
                .setNegativeButton(R.string.wa_sdk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBtnCreateAccount.setEnabled(true);
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.wa_sdk_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        createNewAccount();
                    }
                })
                .show();
    }

    /**
     * Does nothing unless hosted by WAAccountActivity, so no result is set for other hosts.
     */
    private void exitAccountManager(int resultCode, Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            WAAccountActivity accountActivity = (WAAccountActivity) activity;
            accountActivity.setResult(resultCode, bundle);
            accountActivity.exit();
        }
    }

    /**
     * Masks a user id. Under 3 chars it is returned unchanged; 3 to 5 keeps the first and last
     * ("abcde" to "a***e"); 6 to 8 keeps two at each end ("abcdefgh" to "ab****gh"); 9 or more
     * keeps three at the start and four at the end ("123456789" to "123**6789").
     */
    private String encodeUserId(String userId) {
        if (userId == null || userId.length() < 3) {
            return userId;
        }

        StringBuilder sb = new StringBuilder(userId);
        if (userId.length() < 6) {
            for (int i = 1; i < sb.length() - 1; i++) {
                sb.replace(i, i + 1, "*");
            }
        } else if (userId.length() < 9) {
            for (int i = 2; i < sb.length() - 2; i++) {
                sb.replace(i, i + 1, "*");
            }
        } else {
            for (int i = 3; i < sb.length() - 4; i++) {
                sb.replace(i, i + 1, "*");
            }
        }

        // Only ids of 12 or more chars reach here. Stars are cut to four, giving 11 chars: 15
        // chars "abcdefghijklmno" masks to "abc********lmno", then delete(3, 7) gives
        // "abc****lmno".
        if (sb.length() > 11) {
            sb.delete(3, sb.length() + 3 - 11);
        }

        return sb.toString();
    }

    /**
     * Holds the filtered login types in display order. The bound state of each row is read from
     * the outer maps at draw and click time.
     */
    private class BindAccountAdapter extends BaseAdapter {
        private final List<WASdkLoginType> mmAccountType = new ArrayList<>();

        @SuppressWarnings("unused")
        public void addAll(Collection<WASdkLoginType> loginTypes, boolean isRefresh) {
            if (loginTypes == null || loginTypes.isEmpty()) {
                return;
            }
            mmAccountType.addAll(loginTypes);

            if (isRefresh) {
                notifyDataSetChanged();
            }
        }

        /**
         * A null login type is skipped. updateLoginTypeData passes false and notifies once after
         * its loop.
         */
        public void add(WASdkLoginType loginType, boolean isRefresh) {
            if (loginType == null) {
                return;
            }
            mmAccountType.add(loginType);

            if (isRefresh) {
                notifyDataSetChanged();
            }
        }

        public void clear(boolean isRefresh) {
            mmAccountType.clear();
            if (isRefresh) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mmAccountType.size();
        }

        @Override
        public WASdkLoginType getItem(int position) {
            return mmAccountType.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are looked up once per inflated row and reused through the tag when the list
            // recycles a row.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.wa_sdk_item_bind_account, null);
                viewHolder = new ViewHolder();
                viewHolder.tvLabel = convertView.findViewById(R.id.wa_sdk_tv_item_bind_account_label);
                viewHolder.tvUserId = convertView.findViewById(R.id.wa_sdk_tv_item_bind_account_id);
                viewHolder.btnBind = convertView.findViewById(R.id.wa_sdk_btn_facebook_bind);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final WASdkLoginType type = getItem(position);
            // The label is the raw platform string followed by ": ".
            viewHolder.tvLabel.setText(String.format("%s: ", type.getPlatform()));

            final boolean isBtnEnable;
            WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
            // A bound row shows the masked id and unbind, enabled only if the unbind parameter is
            // 1. An unbound row shows the unbound text and bind, gated by the bind parameter. With
            // no client parameter both are disabled.
            if (mBoundAccounts.containsKey(type.getPlatform())) {
                WAAccount account = mBoundAccounts.get(type.getPlatform());
                if (account != null) {
                    viewHolder.tvUserId.setText(encodeUserId(account.getPlatformUserId()));
                    viewHolder.btnBind.setText(R.string.wa_sdk_unbind);
                }

                isBtnEnable = (clientParameter != null && clientParameter.getEnableUnbindAccount() == 1);
            } else {
                viewHolder.tvUserId.setText(R.string.wa_sdk_account_unbound);
                viewHolder.btnBind.setText(R.string.wa_sdk_bind);

                isBtnEnable = (clientParameter != null && clientParameter.getEnableBindAccount() == 1);
            }

            // A final copy lets the click listener reach this row's views.
            final ViewHolder holder = viewHolder;
            viewHolder.btnBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The map is read at click time, so a bind that finished after this row was
                    // drawn makes the next click an unbind.
                    WAAccount account = mBoundAccounts.get(type.getPlatform());
                    if (account == null) {
                        doBindAccount(type.getPlatform(), holder.tvUserId, holder.btnBind);
                    } else {
                        doUnbindAccount(account.getPlatform(), account.getPlatformUserId(), holder.tvUserId, holder.btnBind);
                    }
                }
            });
            // Every row button is disabled until the bound-account query has succeeded, whatever
            // the parameters allow.
            viewHolder.btnBind.setEnabled(mBoundAccountLoaded && isBtnEnable);
            return convertView;
        }

        private class ViewHolder {
            TextView tvLabel;
            TextView tvUserId;
            Button btnBind;
        }
    }
}
