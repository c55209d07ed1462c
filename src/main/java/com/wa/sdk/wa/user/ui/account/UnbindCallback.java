/*
 * Handles the outcome of performUnbind: on success it removes the platform from boundAccounts and
 * turns the row back into a bind button, and on error it maps the code to a toast. Every outcome
 * fills the WABindResult prepared by performUnbind with a code and message and passes it to
 * UserManager.notifyResult with false as the first argument.
 */
package com.wa.sdk.wa.user.ui.account;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.core.SdkConfigManager;
import com.wa.sdk.wa.user.UserManager;

class UnbindCallback implements WACallback {

    final AccountManagerFragment fragment;
    final String platform;
    final Button unbindButton;
    final TextView statusText;
    final WABindResult bindResult;

    UnbindCallback(AccountManagerFragment fragment, String platform, Button unbindButton, TextView statusText, WABindResult bindResult) {
        this.fragment = fragment;
        this.platform = platform;
        this.unbindButton = unbindButton;
        this.statusText = statusText;
        this.bindResult = bindResult;
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        handleUnbindSuccess(code, msg, (WAResult) data);
    }

    @Override
    public void onError(int code, String msg, Object data, Throwable throwable) {
        handleUnbindError(code, msg, (WAResult) data, throwable);
    }

    public void handleUnbindSuccess(int code, String msg, WAResult data) {
        // Removing the key makes the next click on this row start a bind instead.
        fragment.boundAccounts.remove(platform);
        unbindButton.setTag(null);
        statusText.setText(R.string.wa_sdk_account_unbound);
        unbindButton.setText(R.string.wa_sdk_bind);
        unbindButton.setEnabled(SdkConfigManager.getInstance().getConfig().getUnbindStatus() == 1);
        fragment.dismissLoadingDialog();
        fragment.showToast(R.string.wa_sdk_unbind_account_success);
        // Callback
        bindResult.setCode(code);
        bindResult.setMessage(msg);
        UserManager.getInstance().notifyResult(false, bindResult);
    }

    public void handleUnbindError(int code, String msg, WAResult data, Throwable throwable) {
        fragment.dismissLoadingDialog();
        // Codes -202 and 4014 ask the user to log in. 4049 also clears the config's unbind flag,
        // which keeps this button and every bound row's button disabled from then on. Any other
        // code shows a generic unbind error.
        switch (code) {
            case -202:
            case 4014:
                fragment.showToast(R.string.wa_sdk_need_login);
                break;
            case 4049:
                SdkConfigManager.getInstance().getConfig().setUnbindStatus(0);
                fragment.showToast(R.string.wa_sdk_unbind_account_failed);
                break;
            default:
                fragment.showToast(R.string.wa_sdk_unbind_account_error);
                break;
        }
        // Enable the button only if unbinding is allowed
        unbindButton.setEnabled(SdkConfigManager.getInstance().getConfig().getUnbindStatus() == 1);
        // Callback
        bindResult.setCode(code);
        bindResult.setMessage(msg);
        UserManager.getInstance().notifyResult(false, bindResult);
    }

    @Override
    public void onCancel() {
        Activity activity = fragment.getActivity();
        // With no activity the views are not touched, but the cancel is still reported, unlike in
        // BindAccountCallback.onCancel.
        if (activity == null) {
            bindResult.setCode(WACallback.CODE_CANCELED);
            bindResult.setMessage("Unbind canceled");
            UserManager.getInstance().notifyResult(false, bindResult);
            return;
        }
        // runOnUiThread runs the view updates at once when already on the UI thread and otherwise
        // queues them there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unbindButton.setEnabled(SdkConfigManager.getInstance().getConfig().getUnbindStatus() == 1);
                fragment.dismissLoadingDialog();
                // Callback
                bindResult.setCode(WACallback.CODE_CANCELED);
                bindResult.setMessage("Unbind canceled");
                UserManager.getInstance().notifyResult(false, bindResult);
            }
        });
    }

}
