/*
 * Click handler that, on any tap, asks the given logcat instance to open its logcat screen using
 * the context captured at construction.
 */
package com.wa.sdk.wa.common.logcat;

import android.content.Context;
import android.view.View;

class WALogcatClickListener implements View.OnClickListener {

    final WALogcat logcat;
    final Context context;

    WALogcatClickListener(WALogcat logcat, Context context) {
        this.logcat = logcat;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        logcat.openLogcatActivity(context);
    }
}
