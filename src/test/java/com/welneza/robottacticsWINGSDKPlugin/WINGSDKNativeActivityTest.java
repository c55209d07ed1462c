/*
 * Robolectric tests for WINGSDKNativeActivity, which a fresh Robolectric build starts before each
 * test. Each test checks the WASdkProperties singleton and what was logged under the tags "Unity"
 * and "WINGSDK". The helper methods turn Unity log lines of the form "GameMain.Method(argument)"
 * into their arguments, kept in logging order.
 */
package com.welneza.robottacticsWINGSDKPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wa.sdk.core.WASdkProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WINGSDKNativeActivityTest {

    private WINGSDKNativeActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through its creation and resume, so the manifest reading and
        // payment initialization have already run before any test body.
        activity = Robolectric.buildActivity(WINGSDKNativeActivity.class).setup().get();
    }

    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What the plugin answered Unity under this GameMain method, in order. */
    static List<String> replies(String method) {
        List<String> replies = new ArrayList<>();
        for (String message : unityMessages()) {
            if (message.startsWith("GameMain." + method + "(")) {
                // The argument is everything between the first '(' and the final character; for
                // "GameMain.HandleWINGServerIDDebug(42)" this is "42".
                replies.add(message.substring(message.indexOf('(') + 1, message.length() - 1));
            }
        }
        return replies;
    }

    /** The last of those answers, or null before the first. */
    static String lastReply(String method) {
        List<String> replies = replies(method);
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    @Test
    public void startReadsTheManifestAndInitializesPayment() {
        WASdkProperties properties = WASdkProperties.getInstance();
        assertTrue(properties.isInitialized());
        assertEquals("robottactics", properties.getSdkAppId());
        boolean payAnswered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WINGSDK")) {
            // The or-assignment keeps the flag true once any WINGSDK entry starts with the payment
            // message, however many entries follow.
            payAnswered |= item.msg.startsWith("Initialize Payment Proxy");
        }
        assertTrue(payAnswered);
    }

    @Test
    public void changeServerKeepsAndEchoesTheId() {
        activity.ChangeServer("42");
        assertEquals("42", WASdkProperties.getInstance().getServerId());
        assertTrue(unityMessages().contains("GameMain.HandleWINGServerIDDebug(42)"));
    }

    @Test
    public void setLevelReportKeepsTheLevel() {
        activity.SetLevelReport(7);
        assertEquals(7, WASdkProperties.getInstance().getLevel());
    }
}
