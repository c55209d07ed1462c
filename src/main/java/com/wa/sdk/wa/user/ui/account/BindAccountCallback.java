/*
 * Handles the outcome of a bind request started by startBinding. It updates the row's id text and
 * button, records the new account in boundAccounts, and reports the outcome through
 * UserManager.notifyResult with true as the first argument. Success, error and cancel all dismiss
 * the loading dialog; success and error do their work directly, while cancel posts its work to the
 * UI thread through the fragment's activity.
 */
package com.wa.sdk.wa.user.ui.account;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.core.SdkConfigManager;
import com.wa.sdk.wa.user.UserManager;

class BindAccountCallback implements WABindCallback {

    final AccountManagerFragment fragment;
    final TextView statusText;
    final Button button;
    final String platform;

    BindAccountCallback(AccountManagerFragment fragment, TextView statusText, Button button, String platform) {
        this.fragment = fragment;
        this.statusText = statusText;
        this.button = button;
        this.platform = platform;
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        handleBindSuccess(code, msg, (WABindResult) data);
    }

    @Override
    public void onError(int code, String msg, Object data, Throwable throwable) {
        handleBindError(code, msg, (WABindResult) data, throwable);
    }

    public void handleBindSuccess(int code, String msg, WABindResult data) {
        fragment.dismissLoadingDialog();
        // A bind the user cancelled is not recorded, though the dialog above is still dismissed.
        if (!fragment.bindCancelled) {
            WAAccount account = new WAAccount();
            // The map key comes from the result, not from the platform this callback was created
            // with.
            String platform = data.getPlatform();
            account.setPlatform(platform);
            account.setPlatformUserId(data.getPlatformUserId());
            fragment.boundAccounts.put(platform, account);
            statusText.setText(fragment.maskAccount(data.getPlatformUserId()));
            button.setText(R.string.wa_sdk_unbind);
            button.setEnabled(SdkConfigManager.getInstance().getConfig().getBindStatus() == 1);
            fragment.showToast(R.string.wa_sdk_bind_account_success);
            // Callback
            UserManager.getInstance().notifyResult(true, data);
        }
    }

    public void handleBindError(int code, String msg, WABindResult data, Throwable throwable) {
        fragment.dismissLoadingDialog();
        // Codes 4014 and -202 ask the user to log in, 4018 reports the account as bound to another
        // user, 4048 reports failure and also clears the config's bind flag, and any other code
        // shows a generic bind error.
        switch (code) {
            case 4014:
            case -202:
                fragment.showToast(R.string.wa_sdk_need_login);
                break;
            case 4018:
                fragment.showToast(R.string.wa_sdk_account_bound_other_user);
                break;
            case 4048:
                fragment.showToast(R.string.wa_sdk_bind_account_failed);
                // Clearing the flag keeps this button, and every unbound row drawn afterwards,
                // disabled.
                SdkConfigManager.getInstance().getConfig().setBindStatus(0);
                break;
            default:
                fragment.showToast(R.string.wa_sdk_bind_account_error);
                break;
        }
        // Enable the button only if binding is allowed
        button.setEnabled(SdkConfigManager.getInstance().getConfig().getBindStatus() == 1);
        // Callback
        WABindResult bindResult = new WABindResult();
        // Built from the constructor's platform, because data is not read on this path.
        bindResult.setCode(code);
        bindResult.setMessage(msg);
        bindResult.setPlatform(platform);
        UserManager.getInstance().notifyResult(true, bindResult);
    }

    @Override
    public void onCancel() {
        // Without an activity nothing runs, so neither the button nor the result listener hears of
        // the cancel.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setEnabled(SdkConfigManager.getInstance().getConfig().getBindStatus() == 1);
                    fragment.dismissLoadingDialog();
                    // Callback
                    WABindResult bindResult = new WABindResult();
                    // CODE_CANCELED resolves through the implemented callback interface.
                    bindResult.setCode(CODE_CANCELED);
                    bindResult.setMessage("Bind canceled");
                    UserManager.getInstance().notifyResult(true, bindResult);
                }
            });
        }
    }

    @Override
    public void onLoginAccount(String platform) {

    }

    @Override
    public void onBindingAccount(String platform, String userId) {

    }

}
