/*
 * Handles the result of fetching login ways for LoginWayFragment. Every outcome clears the
 * fragment's loading flag and hides its progress bar. Success fills the list, an error shows a
 * toast and keeps the screen, and cancel closes the activity with a canceled result.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.app.Activity;
import android.view.View;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.LoginWayResult;

class LoadLoginWaysCallback implements WACallback {

    final LoginWayFragment fragment;

    LoadLoginWaysCallback(LoginWayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int errCode, String errMsg, Object originalData, Throwable throwable) {
        handleLoginWaysError(errCode, errMsg, (LoginWayResult) originalData, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        handleLoginWaysSuccess(code, message, (LoginWayResult) data);
    }

    public void handleLoginWaysSuccess(int code, String message, LoginWayResult result) {
        // The flag is cleared before touching the view, so a progress bar inflated later by
        // initViews starts hidden.
        fragment.loading = false;
        // The bar is null if the fetch finishes before the fragment's view is created.
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        fragment.showLoginWays(result.getLoginWays());
    }

    @Override
    public void onCancel() {
        fragment.loading = false;
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        // Cancel also closes any loading dialog and leaves the activity rather than the list.
        fragment.cancelLoadingDialog();
        fragment.setResultCode(Activity.RESULT_CANCELED);
        fragment.exitActivity();
    }

    public void handleLoginWaysError(int code, String message, LoginWayResult result, Throwable throwable) {
        fragment.loading = false;
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        fragment.cancelLoadingDialog();
        // On error the list stays as it is and the user remains on the screen.
        fragment.showToast(R.string.wa_sdk_load_login_method_error);
    }
}
