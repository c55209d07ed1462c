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
        activity = Robolectric.buildActivity(WINGSDKNativeActivity.class).setup().get();
    }

    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startReadsTheManifestAndInitializesPayment() {
        WASdkProperties properties = WASdkProperties.getInstance();
        assertTrue(properties.isInitialized());
        assertEquals("robottactics", properties.getSdkAppId());
        boolean payAnswered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WINGSDK")) {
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
