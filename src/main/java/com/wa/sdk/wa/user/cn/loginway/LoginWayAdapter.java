/*
 * Feeds a list view with login options, showing each as one localized label. The constructor fixes
 * the set of accepted keys and their display strings. addLoginWay admits only items whose key is
 * in that set, and getView later looks the label up by the same key. Rows reuse their inflated
 * view through a holder stored in the view's tag.
 */
package com.wa.sdk.wa.user.cn.loginway;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.LoginWayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginWayAdapter extends BaseAdapter {

    private Context context;
    private List loginWays = new ArrayList();
    /**
     * Maps a login-way key to its display string, and also serves as the list of keys that
     * addLoginWay will accept.
     */
    private HashMap loginWayNames = new HashMap();

    public LoginWayAdapter(Context context) {
        this.context = context;

        loginWayNames.put("WINGA", context.getString(R.string.wa_sdk_login));
        loginWayNames.put("GUEST", context.getString(R.string.wa_sdk_visitor_login));
        loginWayNames.put("WECHAT", context.getString(R.string.wa_sdk_visitor_wx));
    }

    public void addLoginWay(LoginWayItem loginWay, boolean update) {
        // Null items and keys without a label are dropped silently, so every stored item has an
        // entry in loginWayNames.
        if (loginWay == null || !loginWayNames.containsKey(loginWay.getKey())) {
            return;
        }
        loginWays.add(loginWay);
        // Passing false lets callers add several items and refresh the list once at the end.
        if (update) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isEmpty() {
        return loginWays.isEmpty();
    }

    @Override
    public int getCount() {
        return loginWays.size();
    }

    @Override
    public Object getItem(int position) {
        return getLoginWay(position);
    }

    public LoginWayItem getLoginWay(int position) {
        return (LoginWayItem) loginWays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when the list offers no recycled row; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.wa_sdk_item_cn_login_way, null);
            holder = new ViewHolder(this);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_login_way_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LoginWayItem loginWay = getLoginWay(position);
        String keyName = (String) loginWayNames.get(loginWay.getKey());
        // Falls back to an empty label rather than passing null to setText.
        holder.nameText.setText(StringUtil.isEmpty(keyName) ? "" : keyName);

        return convertView;
    }
}
