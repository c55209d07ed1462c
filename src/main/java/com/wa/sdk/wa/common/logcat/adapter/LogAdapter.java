/*
 * Shows either log lines or event lines, picked by the type given to the constructor. It keeps no
 * copy of its own and asks the WALogcat singleton for every count and item, so rows always reflect
 * what the singleton holds at that moment. The adapter never calls notifyDataSetChanged itself, so
 * the list redraws only when something else asks it to.
 */
package com.wa.sdk.wa.common.logcat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.ui.fragment.LogFragment;

public class LogAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This default is always replaced by the type given to the constructor.
     */
    private int mType = LogFragment.TYPE_LOG;

    public LogAdapter(Context context, int type) {
        super();
        this.mContext = context;
        this.mType = type;
    }

    @Override
    public int getCount() {
        int count = 0;
        // A type that matches neither constant gives a count of 0, so the list stays empty.
        switch (mType) {
            case LogFragment.TYPE_LOG:
                count = WALogcat.getInstance().getLogSize();
                break;
            case LogFragment.TYPE_EVENT:
                count = WALogcat.getInstance().getEventSize();
                break;
        }
        return count;
    }

    @Override
    public CharSequence getItem(int position) {
        // For a type that matches neither constant this stays null.
        CharSequence content = null;
        switch (mType) {
            case LogFragment.TYPE_LOG:
                content = WALogcat.getInstance().getLog(position);
                break;
            case LogFragment.TYPE_EVENT:
                content = WALogcat.getInstance().getEvent(position);
                break;
        }
        return content;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = null;
        // A new row is styled only once, when it is created. A recycled row keeps that style and
        // just gets new text.
        if (null == convertView) {
            textView = new TextView(mContext);
            textView.setTextColor(Color.BLACK);
            textView.setPadding(5, 5, 5, 5);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            convertView = textView;
        } else {
            textView = (TextView) convertView;
        }


        // The item goes to setText as a CharSequence rather than a String, so any styling it
        // carries is shown.
        textView.setText(getItem(position));
        return convertView;
    }

}
