/*
 * A receiver held by LogcatActivity. On the close action it calls the activity's exit, and it
 * ignores every other action.
 */
package com.wa.sdk.wa.common.logcat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes LogcatActivity when com.ghw.sdk.ACTION_CLOSE_LOGCAT is broadcast.
 */
class LocalReceiver extends BroadcastReceiver {

    final LogcatActivity activity;

    LocalReceiver(LogcatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is the receiver of equals, so an intent with no action is ignored instead
        // of throwing.
        if ("com.ghw.sdk.ACTION_CLOSE_LOGCAT".equals(intent.getAction())) {
            activity.exit();
        }
    }
}
