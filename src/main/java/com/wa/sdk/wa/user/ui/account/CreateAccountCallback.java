/*
 * Finishes the create-account flow that reloadAccounts starts: every outcome re-enables
 * createButton and closes the loading dialog. On success the login result is bundled under
 * "wa_sdk_extra_data" and the hosting activity is closed with result code 2. An error only shows a
 * toast, and a cancel leaves the screen as it was.
 */
package com.wa.sdk.wa.user.ui.account;

import android.os.Bundle;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;

class CreateAccountCallback implements WACallback {

    final AccountManagerFragment fragment;

    CreateAccountCallback(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        handleCreateSuccess(code, msg, (WALoginResult) data);
    }

    @Override
    public void onError(int code, String msg, Object data, Throwable throwable) {
        handleCreateError(code, msg, (WALoginResult) data, throwable);
    }

    public void handleCreateSuccess(int code, String msg, WALoginResult data) {
        fragment.createButton.setEnabled(true);
        fragment.dismissLoadingDialog();
        Bundle extras = new Bundle();
        extras.putParcelable("wa_sdk_extra_data", data);
        // Takes effect only when the fragment is hosted in WAAccountActivity.
        fragment.finishWithResult(2, extras);
    }

    @Override
    public void onCancel() {
        fragment.createButton.setEnabled(true);
        fragment.dismissLoadingDialog();
    }

    public void handleCreateError(int code, String msg, WALoginResult data, Throwable throwable) {
        fragment.createButton.setEnabled(true);
        fragment.dismissLoadingDialog();
        fragment.showToast(R.string.wa_sdk_create_account_error);
    }

}
