/*
 * Empties the WALogcat list that matches the fragment's logType. WALogcat then notifies its
 * listeners, so the shown list refreshes.
 */
package com.wa.sdk.wa.common.logcat.ui.fragment;

import android.view.View;

import com.wa.sdk.wa.common.logcat.WALogcat;

/**
 * Clears the lines that a LogFragment shows.
 */
class ClearLogClickListener implements View.OnClickListener {

    final LogFragment fragment;

    ClearLogClickListener(LogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Any logType other than TYPE_LOG clears the events.
        if (fragment.logType == LogFragment.TYPE_LOG) {
            WALogcat.getInstance().clearLog();
        } else {
            WALogcat.getInstance().clearEvent();
        }
    }
}
