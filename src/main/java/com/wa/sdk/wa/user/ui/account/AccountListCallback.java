/*
 * Receives the result of fetching the user's linked accounts and copies it into the fragment:
 * WINGA entries go to wingaUserIds, and all others go to boundAccounts keyed by platform. Success
 * marks accounts as loaded and redraws the list, while errors show a toast and redraw. Success,
 * error and cancel all dismiss the loading dialog.
 */
package com.wa.sdk.wa.user.ui.account;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.wa.R;

import java.util.List;

class AccountListCallback implements WACallback {

    final AccountManagerFragment fragment;

    AccountListCallback(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        handleAccountsLoaded(code, msg, (WAAccountResult) data);
    }

    @Override
    public void onError(int code, String msg, Object data, Throwable throwable) {
        handleAccountsError(code, msg, (WAAccountResult) data, throwable);
    }

    public void handleAccountsLoaded(int code, String msg, WAAccountResult data) {
        fragment.dismissLoadingDialog();
        // When bindCancelled is set, the result is dropped and both collections stay as they were.
        if (!fragment.bindCancelled) {
            List<WAAccount> accountList = data.getAccounts();
            // A null or empty list leaves accountsLoaded false, so row buttons stay disabled and
            // the next showAccounts call fetches again.
            if (accountList != null && !accountList.isEmpty()) {
                for (WAAccount account : accountList) {
                    if ("WINGA".equals(account.getPlatform())) {
                        fragment.wingaUserIds.add(account.getPlatformUserId());
                    } else {
                        // A second account on the same platform replaces the first.
                        fragment.boundAccounts.put(account.getPlatform(), account);
                    }
                }
                fragment.accountsLoaded = true;
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }

    public void handleAccountsError(int code, String msg, WAAccountResult data, Throwable throwable) {
        // Codes -202 and 4014 show the need-login message; any other code shows the generic read
        // error.
        if (-202 != code
                && 4014 != code) {
            fragment.showToast(R.string.wa_sdk_read_account_error);
        } else {
            fragment.showToast(R.string.wa_sdk_need_login);
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.dismissLoadingDialog();
    }

    @Override
    public void onCancel() {
        fragment.dismissLoadingDialog();
    }

}
