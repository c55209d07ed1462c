/*
 * Full-screen debug console with four tabs: two LogFragment tabs told apart by an integer "type"
 * argument, then crash files and device details. On creation it opens the first tab, registers a
 * receiver for a close broadcast and announces that it has opened. Leaving through back or exit
 * broadcasts that it closed, and destruction unregisters the receiver and tells the WALogcat
 * singleton.
 */
package com.wa.sdk.wa.common.logcat.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.ui.widget.LogcatTabView;
import com.wa.sdk.wa.common.logcat.ui.fragment.CrashFragment;
import com.wa.sdk.wa.common.logcat.ui.fragment.DeviceFragment;
import com.wa.sdk.wa.common.logcat.ui.fragment.LogFragment;

public class LogcatActivity extends BaseActivity {

    private FragmentTabHost tabHost;

    /**
     * Created with the activity so the same receiver instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private LocalReceiver localReceiver = new LocalReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_logcat);

        initTabHost();

        // Let the window fill the whole screen
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // Tab 0 is the first tab added, the real-time log list.
        tabHost.setCurrentTab(0);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.ghw.sdk.ACTION_CLOSE_LOGCAT");

        registerReceiver(localReceiver, filter);

        sendBroadcast(new Intent("com.ghw.sdk.ACTION_LOGCAT_OPENED"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(localReceiver);
        // Runs on every destruction path, including ones that skip exit(), so the singleton learns
        // the screen is gone even when no closed broadcast was sent.
        WALogcat.getInstance().onLogcatClosed();
    }

    @Override
    public void onBackPressed() {
        // Routed through exit() instead of the default back handling so the closed broadcast is
        // also sent.
        exit();
    }

    @Override
    public void exit() {
        finish();
        sendBroadcast(new Intent("com.ghw.sdk.ACTION_LOGCAT_CLOSED"));
    }

    /**
     * containerViewId and fragmentManager are inherited fields; the container id must be set
     * before setup(), which uses it as the place where tab fragments are shown.
     */
    private void initTabHost() {
        containerViewId = R.id.wa_sdk_fl_logcat_container;
        tabHost = (FragmentTabHost) findViewById(R.id.wa_sdk_fth_log_main_tabs);
        tabHost.setup(this, fragmentManager, containerViewId);
        addTabs();
    }

    /**
     * Both log tabs use LogFragment and differ only by the "type" argument (1 for log, 2 for
     * event, matching LogFragment.TYPE_LOG and TYPE_EVENT); the crash and device tabs take no
     * arguments. Tab tags are the localized titles.
     */
    private void addTabs() {
        LogcatTabView realTimeIndicatorView = new LogcatTabView(this);
        realTimeIndicatorView.setTitle(R.string.wa_sdk_log);
        Bundle logBundle = new Bundle();
        logBundle.putInt("type", 1);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_log)).setIndicator(realTimeIndicatorView),
                LogFragment.class, logBundle);

        LogcatTabView eventIndicatorView = new LogcatTabView(this);
        eventIndicatorView.setTitle(R.string.wa_sdk_event);
        Bundle eventBundle = new Bundle();
        eventBundle.putInt("type", 2);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_event)).setIndicator(eventIndicatorView),
                LogFragment.class, eventBundle);

        LogcatTabView crashIndicatorView = new LogcatTabView(this);
        crashIndicatorView.setTitle(R.string.wa_sdk_crash);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_crash)).setIndicator(crashIndicatorView),
                CrashFragment.class, null);

        LogcatTabView systemIndicatorView = new LogcatTabView(this);
        systemIndicatorView.setTitle(R.string.wa_sdk_device);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_device)).setIndicator(systemIndicatorView),
                DeviceFragment.class, null);
    }
}
