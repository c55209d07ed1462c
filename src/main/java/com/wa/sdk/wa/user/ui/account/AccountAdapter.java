/*
 * Backs the account list with one row per login way, showing whether each platform is bound and
 * offering a button to bind or unbind it. Rows read the owning fragment's boundAccounts map and
 * accountsLoaded flag on every getView, so the fragment refreshes rows by changing that state and
 * calling notifyDataSetChanged. Clicks go to an AccountBindClickListener, which hands control back
 * to the fragment.
 */
package com.wa.sdk.wa.user.ui.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.core.SdkConfigManager;
import com.wa.sdk.wa.user.LoginWayItem;

import java.util.ArrayList;
import java.util.List;

class AccountAdapter extends BaseAdapter {

    /**
     * Package-visible so AccountBindClickListener can reach the fragment's bind and unbind methods
     * through the adapter.
     */
    final AccountManagerFragment fragment;
    /**
     * Holds LoginWayItem entries in insertion order; getAccount casts each one back.
     */
    private final List accounts = new ArrayList();

    AccountAdapter(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Null items are ignored. Passing refresh false lets a caller add many items and notify once,
     * as showAccounts does.
     */
    public void addItem(LoginWayItem accountItem, boolean refresh) {
        if (accountItem != null) {
            accounts.add(accountItem);
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }

    public void clearItems(boolean refresh) {
        accounts.clear();
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    public LoginWayItem getAccount(int position) {
        return ((LoginWayItem) accounts.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not stay stable across clearItems.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder;
        // Child views are inflated and looked up only for new rows; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = View.inflate(fragment.getActivity(), R.layout.wa_sdk_item_bind_account, null);
            holder = new AccountViewHolder(this);
            holder.label = (TextView) convertView.findViewById(R.id.wa_sdk_tv_item_bind_account_label);
            holder.accountId = (TextView) convertView.findViewById(R.id.wa_sdk_tv_item_bind_account_id);
            holder.bindButton = (Button) convertView.findViewById(R.id.wa_sdk_btn_facebook_bind);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        final LoginWayItem item = getAccount(position);
        holder.label.setText(String.format("%s: ", item.getPlatform()));
        boolean switchOn;
        // A platform key present in boundAccounts means bound, so the button offers unbind and is
        // gated by the config's unbind flag. Unbound rows offer bind and are gated by the bind
        // flag. A missing config disables the button in both cases.
        if (fragment.boundAccounts.containsKey(item.getPlatform())) {
            WAAccount account = (WAAccount) fragment.boundAccounts.get(item.getPlatform());
            if (account != null) {
                holder.accountId.setText(fragment.maskAccount(account.getPlatformUserId()));
                holder.bindButton.setText(R.string.wa_sdk_unbind);
            }
            switchOn = SdkConfigManager.getInstance().getConfig() != null
                    && SdkConfigManager.getInstance().getConfig().getUnbindStatus() == 1;
        } else {
            holder.accountId.setText(R.string.wa_sdk_account_unbound);
            holder.bindButton.setText(R.string.wa_sdk_bind);
            switchOn = SdkConfigManager.getInstance().getConfig() != null
                    && SdkConfigManager.getInstance().getConfig().getBindStatus() == 1;
        }
        // A new listener is made on each call so it captures the item now shown in this possibly
        // recycled row.
        holder.bindButton.setOnClickListener(new AccountBindClickListener(this, item, holder));
        // The button stays disabled until the fragment has loaded accounts, so no bind or unbind
        // starts against an incomplete map.
        holder.bindButton.setEnabled(fragment.accountsLoaded && switchOn);
        return convertView;
    }

}
