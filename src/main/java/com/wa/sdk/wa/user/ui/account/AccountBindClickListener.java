/*
 * Routes a row button click to the fragment, choosing bind or unbind from the fragment's
 * boundAccounts map at click time rather than from the row's text.
 */
package com.wa.sdk.wa.user.ui.account;

import android.view.View;

import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.wa.user.LoginWayItem;

class AccountBindClickListener implements View.OnClickListener {

    final AccountAdapter adapter;
    final LoginWayItem item;
    final AccountViewHolder holder;

    AccountBindClickListener(AccountAdapter adapter, LoginWayItem item, AccountViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Looked up on each click, so a bind or unbind that finished after the row was drawn is
        // taken into account. A key mapped to null also counts as unbound.
        WAAccount account = (WAAccount) adapter.fragment.boundAccounts.get(item.getPlatform());
        if (account == null) {
            // If not bound, bind it
            adapter.fragment.startBinding(item.getPlatform(), holder.accountId, holder.bindButton);
        } else {
            // If bound, unbind it
            adapter.fragment.unbindAccount(account.getPlatform(), account.getPlatformUserId(), holder.accountId, holder.bindButton);
        }
    }

}
