/*
 * Stores the state of a LogFragment's auto-scroll check box in the WALogcat singleton. The setting
 * therefore outlives the fragment, and LogUpdateListener reads it from there.
 */
package com.wa.sdk.wa.common.logcat.ui.fragment;

import android.widget.CompoundButton;

import com.wa.sdk.wa.common.logcat.WALogcat;

/**
 * Turns auto scroll of a LogFragment's lines on or off.
 */
class AutoScrollListener implements CompoundButton.OnCheckedChangeListener {

    final LogFragment fragment;

    AutoScrollListener(LogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any logType other than TYPE_LOG is treated as the event list.
        if (fragment.logType == LogFragment.TYPE_LOG) {
            WALogcat.getInstance().setLogAutoScroll(isChecked);
        } else {
            WALogcat.getInstance().setEventAutoScroll(isChecked);
        }
    }
}
