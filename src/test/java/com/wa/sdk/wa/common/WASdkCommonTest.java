/*
 * Tests common SDK features under Robolectric on a WINGSDKNativeActivity that each test builds
 * fresh: the debug-mode logcat entry, the LogcatActivity tabs for logs, events, crash files and
 * the device, permission answers passed through the activity, and the app update link. Tabs are
 * switched by index, and the main looper is idled after each switch so the tab's content is filled
 * before it is read.
 */
package com.wa.sdk.wa.common;

import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.settle;
import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.welneza.robottacticsWINGSDKPlugin.WINGSDKNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WASdkCommonTest {

    /**
     * JUnit makes a new test instance for each test, so this initializer builds and sets up a new
     * activity each time.
     */
    private final WINGSDKNativeActivity activity = Robolectric.buildActivity(WINGSDKNativeActivity.class).setup().get();

    @Test
    public void debugModeShowsAndHidesTheLogcatEntryThatOpensLogcatActivity() {
        // DebugMode(true) adds exactly one view to the window manager's list, at the end, and that
        // view is the entry that is clicked.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        int before = windows.getViews().size();
        activity.DebugMode(true);
        assertEquals(before + 1, windows.getViews().size());
        View entry = windows.getViews().get(before);
        entry.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LogcatActivity.class.getName(), started.getComponent().getClassName());

        activity.DebugMode(false);
        assertTrue(!windows.getViews().contains(entry));
    }

    /**
     * Matches any adapter item whose toString contains the text.
     */
    private static boolean shows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean logged(String event) {
        WALogcat logcat = WALogcat.getInstance();
        for (int i = 0; i < logcat.getEventSize(); i++) {
            // Searches the WALogcat singleton's events by substring; callers put spaces around
            // names so a longer event name does not match.
            if (logcat.getEvent(i).toString().contains(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logcatTabsShowLogsEventsCrashesAndTheDevice() throws Exception {
        waitUntil(() -> logged(" WINGA ghw_startup ") && logged(" WINGA ghw_session ")); // the start's own events are in
        WACommonProxy.log("Game", "hello");
        // This event shows in the events tab as "e1 gold 10 quest done".
        WACommonProxy.logEvent("e1", "gold", 10, "quest done");
        // One empty file in the crash directory under the external cache gives one row in the
        // crash list.
        File crashDir = new File(activity.getExternalCacheDir(), "/log/crash");
        crashDir.mkdirs();
        new FileOutputStream(new File(crashDir, "crash_1.log")).close();

        ActivityController<LogcatActivity> controller = Robolectric.buildActivity(LogcatActivity.class).setup();
        LogcatActivity logcat = controller.get();
        TabHost tabs = logcat.findViewById(R.id.wa_sdk_fth_log_main_tabs);
        ShadowLooper.idleMainLooper();
        assertTrue(shows(logcat.findViewById(R.id.wa_sdk_lv_log), "Game: hello"));

        tabs.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        assertTrue(shows(logcat.findViewById(R.id.wa_sdk_lv_log), "e1 gold 10 quest done"));
        // Clearing empties the WALogcat singleton itself, not only the list on screen.
        logcat.findViewById(R.id.wa_sdk_btn_log_clear).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, WALogcat.getInstance().getEventSize());

        tabs.setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        ListView crashes = logcat.findViewById(R.id.wa_sdk_lv_crash);
        assertEquals(1, crashes.getAdapter().getCount());
        // Delete all empties both the list and the directory on disk.
        logcat.findViewById(R.id.wa_sdk_btn_crash_delete_all).performClick();
        assertEquals(0, crashes.getAdapter().getCount());
        assertEquals(0, crashDir.list().length);

        tabs.setCurrentTab(3);
        ShadowLooper.idleMainLooper();
        assertEquals(WACoreProxy.getClientId(logcat), ((TextView) logcat.findViewById(R.id.wa_sdk_tv_client_id)).getText().toString());
    }

    @Test
    public void permissionAnswersComeThroughThePluginsPermissionResult() {
        List<Boolean> answers = new ArrayList<>();
        WAPermissionCallback callback = new WAPermissionCallback() {
            public void onRequestPermissionResult(String[] permissions, boolean[] granted) { answers.add(granted[0]); }
            public void onCancel() { answers.add(null); }
        };
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // The first request is granted and answers true, and the second is denied and answers
        // false; every result reuses the first request's code.
        WACommonProxy.checkSelfPermission(activity, phone[0], callback);
        int requestCode = Shadows.shadowOf(activity).getLastRequestedPermission().requestCode;
        assertArrayEquals(phone, Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(requestCode, phone, new int[]{PackageManager.PERMISSION_GRANTED});

        WACommonProxy.checkSelfPermission(activity, phone[0], callback);
        activity.onRequestPermissionsResult(requestCode, phone, new int[]{PackageManager.PERMISSION_DENIED});

        WACommonProxy.checkSelfPermission(activity, phone[0], callback);
        // A result with a repeated permission and two codes answers onCancel, which is recorded as
        // null.
        activity.onRequestPermissionsResult(requestCode, new String[]{phone[0], phone[0]}, new int[]{0, 0});

        // Once the permission is already granted, the check answers true with no permission result
        // passed in.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(phone);
        WACommonProxy.checkSelfPermission(activity, phone[0], callback);
        assertEquals(List.of(true, false), answers.subList(0, 2));
        assertEquals(null, answers.get(2));
        assertEquals(true, answers.get(3));
    }

    @Test
    public void appUpdateLinkComesFromTheClientParameters() throws Exception {
        String[] link = new String[1];
        WACommonProxy.getAppUpdateLink(new WACallback<String>() {
            public void onSuccess(int code, String message, String data) { link[0] = data; }
            public void onCancel() { }
            public void onError(int code, String message, String data, Throwable err) { link[0] = "error " + code; }
        });
        // Waits for either callback; the error path stores "error <code>", so a failed assertion
        // shows the code, and success gives the store link for this app's package.
        waitUntil(() -> link[0] != null);
        assertNotNull(link[0]);
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), link[0]);
    }
}
