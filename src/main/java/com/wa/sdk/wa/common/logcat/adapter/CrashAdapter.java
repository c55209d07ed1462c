/*
 * Lists crash files as rows that show each file's name. Files come in one at a time or in batches,
 * and each is checked when added. Every change to the list is made while holding a lock on the
 * list itself and ends with notifyDataSetChanged, so an attached list view redraws. The same file
 * added twice shows up twice.
 */
package com.wa.sdk.wa.common.logcat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CrashAdapter extends BaseAdapter {
    private final List<File> mCrashFiles = new ArrayList<File>();
    private Context mContext;

    public CrashAdapter(Context context) {
        super();
        // Keeping only the application context means the adapter does not hold on to a
        // shorter-lived context, such as an Activity, that was passed in.
        this.mContext = context.getApplicationContext();
    }

    public void addCrashFile(File file) {
        synchronized (mCrashFiles) {
            // Null, missing and directory entries are dropped. The check runs only when a file is
            // added, so a file deleted later still stays listed.
            if (null == file || !file.exists() || file.isDirectory())
                return;
            mCrashFiles.add(file);
            notifyDataSetChanged();
        }
    }

    public void addCrashFiles(Collection<File> files) {
        synchronized (mCrashFiles) {
            if (null == files || files.isEmpty())
                return;
            for (File file : files) {
                if (null == file || !file.exists() || file.isDirectory())
                    continue;
                mCrashFiles.add(file);
            }
            // Sends one change notice for the whole batch, even when every entry was skipped.
            notifyDataSetChanged();
        }
    }

    public void clear() {
        synchronized (mCrashFiles) {
            mCrashFiles.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        synchronized (mCrashFiles) {
            return mCrashFiles.size();
        }
    }

    @Override
    public File getItem(int position) {
        synchronized (mCrashFiles) {
            return mCrashFiles.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        synchronized (mCrashFiles) {
            // The id is just the position, so ids move when the list changes.
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = null;
        // A recycled row is reused. The cast works because every row is a TextView built in the
        // branch below.
        if (null == convertView) {
            textView = new TextView(mContext);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setPadding(8, 12, 8, 12);
            convertView = textView;
        } else {
            textView = (TextView) convertView;
        }
        // Shows only the file name, not its path.
        textView.setText(getItem(position).getName());
        return convertView;
    }

}
