package com.wa.sdk.wa.common.logcat.listener;

/**
 * Told by WALogcat, on the main thread, when its log lines (LogFragment.TYPE_LOG) or event lines
 * (LogFragment.TYPE_EVENT) change.
 */
public interface LogcatListener {

    void onLogUpdated(int type);
}
