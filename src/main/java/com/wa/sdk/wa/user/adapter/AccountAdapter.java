/*
 * Shows a list of login types as rows, each with an icon, a name label and a progress bar. Callers
 * fill the backing list through add, addAll and clear, and choose whether the list view is told to
 * redraw at once. The list view then reads getCount, getItem and getView. getView reuses rows
 * through a holder kept in the view tag. It either shows a local placeholder with the platform
 * name, or loads the logo from its URL with Picasso and switches visibility when that load ends.
 */
package com.wa.sdk.wa.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list owned by the adapter and never null; list positions index straight into it.
     */
    private List<WASdkLoginType> mData = new ArrayList<>();

    public AccountAdapter(Context context) {
        mContext = context;
    }

    /**
     * Null is ignored; passing false for refreshData lets a caller batch several adds and notify
     * once.
     */
    public void add(WASdkLoginType data, boolean refreshData) {
        if (data == null) return;
        mData.add(data);
        if (refreshData) notifyDataSetChanged();
    }

    /**
     * A null or empty list returns early, so no redraw happens even when refreshData is true.
     */
    public void addAll(List<WASdkLoginType> data, boolean refreshData) {
        if (data == null || data.isEmpty()) return;
        mData.addAll(data);
        if (refreshData) notifyDataSetChanged();
    }

    public void clear(boolean refreshData) {
        mData.clear();
        if (refreshData) notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return mData.isEmpty();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public WASdkLoginType getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id shifts when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered; the holder is kept in the tag
        // so findViewById runs once per row.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.wa_sdk_item_login_form, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.wa_sdk_iv_item_login_form_icon);
            holder.name = (TextView) convertView.findViewById(R.id.wa_sdk_tv_item_login_form_name);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.wa_sdk_pb_item_login_form_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final copies are needed because the Picasso callback below is an anonymous class.
        final ViewHolder viewHolder = holder;
        final WASdkLoginType loginType = getItem(position);
        // The spinner is shown first; each branch hides it once the icon is settled.
        holder.progress.setVisibility(View.VISIBLE);
        if (StringUtil.isEmpty(loginType.getLogoUrl())) {
            // Cancels any pending Picasso load on this recycled icon so it cannot later overwrite
            // the placeholder.
            Picasso.get().cancelRequest(holder.icon);
            holder.icon.setImageResource(R.drawable.wa_sdk_shape_default_login_bg);
            holder.name.setVisibility(View.VISIBLE);
            String name = loginType.getPlatform();
            // The WINGA-to-GUEST rename happens only here; the load-error path shows the raw
            // platform name.
            if ("WINGA".equals(name)) name = "GUEST";
            holder.name.setText(name);
            holder.progress.setVisibility(View.GONE);
        } else {
            Picasso.get().load(loginType.getLogoUrl()).into(holder.icon, new Callback() {
                @Override
                public void onSuccess() {
                    // On success the name label is hidden, so only the logo shows.
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.name.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    viewHolder.icon.setImageResource(R.drawable.wa_sdk_shape_default_login_bg);
                    viewHolder.name.setVisibility(View.VISIBLE);
                    viewHolder.name.setText(loginType.getPlatform());
                    viewHolder.progress.setVisibility(View.GONE);
                }
            });
        }

        return convertView;
    }

    private int getIdentifier(String layoutAlarmId, String layout) {
        int id = mContext.getResources().getIdentifier(layoutAlarmId, layout, mContext.getPackageName());
        if (id == 0) {
            throw new IllegalStateException("'" + layoutAlarmId + "'" + layout + " resource dismissed, please put it to res/layout folder");
        }
        return id;
    }

    /**
     * Caches a row's child views so that binding a recycled row skips the view lookups.
     */
    private class ViewHolder {
        ImageView icon;
        TextView name;
        ProgressBar progress;
    }
}
