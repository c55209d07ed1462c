package com.wa.sdk.wa.common.logcat.ui.fragment;

import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.listener.LogcatListener;

/**
 * Refreshes a LogFragment's list when the lines of its type change, and scrolls to the last one
 * while auto scroll is on.
 */
class LogUpdateListener implements LogcatListener {

    final LogFragment fragment;

    LogUpdateListener(LogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLogUpdated(int type) {
        if (type != fragment.logType || fragment.adapter == null) {
            return;
        }
        fragment.adapter.notifyDataSetChanged();
        boolean autoScroll = type == LogFragment.TYPE_LOG ? WALogcat.getInstance().isLogAutoScroll()
                : WALogcat.getInstance().isEventAutoScroll();
        if (autoScroll && fragment.listView != null) {
            fragment.listView.setSelection(fragment.adapter.getCount());
        }
    }
}
