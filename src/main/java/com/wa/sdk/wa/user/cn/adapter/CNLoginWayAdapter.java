/*
 * Lists the login methods a user can pick and shows one localized label for each entry. The
 * constructor fills a platform-to-label map from string resources. add() accepts only login types
 * whose platform is a key of that map. getView() looks the label up again by platform when it
 * binds a row, and reuses row views through a holder stored in the view tag.
 */
package com.wa.sdk.wa.user.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CNLoginWayAdapter extends BaseAdapter {

    private Context mContext;
    private List<WASdkLoginType> mData = new ArrayList<>();

    /**
     * Keys are matched exactly against getPlatform(). WINGA and ACCOUNT map to the same resource,
     * so those two entries show the same text.
     */
    private HashMap<String, String> mPlatformNameMap = new HashMap<>();

    public CNLoginWayAdapter(Context context) {
        this.mContext = context;
        mPlatformNameMap.put("WINGA", mContext.getString(R.string.wa_sdk_login));
        mPlatformNameMap.put("ACCOUNT", mContext.getString(R.string.wa_sdk_login));
        mPlatformNameMap.put("GUEST", mContext.getString(R.string.wa_sdk_visitor_login));
        mPlatformNameMap.put("WECHAT", mContext.getString(R.string.wa_sdk_visitor_wx));
    }

    /**
     * Null types and types whose platform has no label are dropped without notice. Passing
     * notify=false delays the list refresh, for example when several types are added in a row and
     * a single refresh follows.
     */
    public void add(WASdkLoginType loginType, boolean notify) {
        if (null != loginType && mPlatformNameMap.containsKey(loginType.getPlatform())) {
            mData.add(loginType);
            if(notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears every entry; notify controls whether the list redraws right away.
     */
    public void clear(boolean notify) {
        mData.clear();
        if(notify) {
            notifyDataSetChanged();
        }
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
    public WASdkLoginType getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not tied to a login type and shift after
        // clear() and add().
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // Inflating and looking up the TextView happen only for a fresh row; recycled rows
            // reuse the holder from the tag.
            convertView = View.inflate(mContext, R.layout.wa_sdk_item_cn_login_way, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_login_way_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WASdkLoginType loginType = getItem(position);
        String name = mPlatformNameMap.get(loginType.getPlatform());
        // An empty label is used instead of handing a null or empty lookup result to setText.
        if (StringUtil.isEmpty(name)) name = "";
        holder.name.setText(name);
        return convertView;
    }

    private class ViewHolder {
        TextView name;
    }

}
