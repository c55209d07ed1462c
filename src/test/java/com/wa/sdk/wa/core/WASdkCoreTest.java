/*
 * Starts the native activity under Robolectric and checks what the core component does on start:
 * it keeps the client ID, fetches the client parameters, reports the first launch, and uploads
 * cached crash reports. The back end can be switched off, and its received lists build up across
 * tests, so each test compares request counts against a baseline it takes first. Reflection
 * reaches private members of the crash handler and the campaign helper, to write a crash file
 * without throwing and to see whether a resend is queued. The teardown turns the back end back on.
 */
package com.wa.sdk.wa.core;

import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.backEnd;
import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.settle;
import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.welneza.robottacticsWINGSDKPlugin.WINGSDKNativeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WASdkCoreTest {

    private static final String FIRST_LAUNCH = "/v2/event/install/first_launch.do";
    private static final String CRASH_REPORT = "/v1/crash_report.do";

    @After
    public void backEndUp() {
        backEnd.setAvailable(true);
    }

    /**
     * Builds the activity and runs it through setup, which is what triggers the startup work the
     * tests observe.
     */
    private static Activity start() {
        return Robolectric.buildActivity(WINGSDKNativeActivity.class).setup().get();
    }

    @Test
    public void startKeepsOneClientIdFetchesTheParametersAndReportsTheInstallOnce() throws Exception {
        Object url = backEnd.clientParameters.get("cpsDownloadUrl");
        int installs = backEnd.received(FIRST_LAUNCH).size();
        Activity activity = start();
        String clientId = WACoreProxy.getClientId(activity);
        // The wait covers both the cached download URL and the campaign send flag, since the
        // parameter fetch and the install report finish independently.
        waitUntil(() -> url.equals(WASdkOnlineParameter.getInstance().getCachedCpsDownloadUrl())
                && activity.getSharedPreferences("sp_campaign_cache", 0).getBoolean("send_flag_0", false));
        assertEquals(url, WASdkOnlineParameter.getInstance().getCachedCpsDownloadUrl());
        assertEquals(installs + 1, backEnd.received(FIRST_LAUNCH).size());
        assertTrue(activity.getSharedPreferences("sp_campaign_cache", 0).getBoolean("send_flag_0", false));

        // A second start must keep the same client ID and must not send another first-launch
        // report; settle lets any such request arrive before the count is checked.
        start();
        settle();
        assertEquals(clientId, WACoreProxy.getClientId(activity));
        assertEquals(installs + 1, backEnd.received(FIRST_LAUNCH).size());
    }

    @Test
    public void proxiesAnswerFromTheCoreComponent() throws Exception {
        Activity activity = start();
        waitUntil(() -> backEnd.clientParameters.get("privacyUrl").equals(WACoreProxy.getPrivacyUrl(activity))
                && backEnd.clientParameters.get("privacyUpdateTime").equals(WACoreProxy.getPrivacyUpdateTime(activity)));
        assertEquals(backEnd.clientParameters.get("privacyUrl"), WACoreProxy.getPrivacyUrl(activity));
        assertEquals(backEnd.clientParameters.get("privacyUpdateTime"), WACoreProxy.getPrivacyUpdateTime(activity));
        assertEquals(activity.getSharedPreferences("wa_sdk_config", 0).getString("wa_sdk_client_id", null),
                WACoreProxy.getClientId(activity));

        AtomicInteger exitCode = new AtomicInteger();
        // Asserted right after the call with no wait, so the exit callback is answered before
        // exitGame returns.
        WACoreProxy.exitGame(activity, "WINGA", new WACallback<Object>() {
            public void onSuccess(int code, String message, Object data) { exitCode.set(code); }
            public void onCancel() { }
            public void onError(int code, String message, Object data, Throwable err) { exitCode.set(code); }
        });
        assertEquals(200, exitCode.get());

        // With a null callback, the privacy UI still opens a dialog whose web view has loaded the
        // privacy URL.
        WACoreProxy.showPrivacyUI(activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.webview);
        assertEquals(WACoreProxy.getPrivacyUrl(activity), Shadows.shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void clientParametersAreParsedAsTheCodeSays() throws Exception {
        start();
        // The parameters are removed before any assertion, so a failing check can't leave them in
        // place for later tests.
        backEnd.clientParameters.put("adVideoCacheCount", 1);
        backEnd.clientParameters.put("enableHotPatch", 1);
        WAParameterResult result = WASdkOnlineParameter.getInstance().loadParameterAndWait();
        backEnd.clientParameters.remove("adVideoCacheCount");
        backEnd.clientParameters.remove("enableHotPatch");
        assertEquals(200, result.getCode());
        // Pins what the parser returns: 1 sent for adVideoCacheCount comes back as 3, and the
        // heartbeat time as 90 * 1000 ms.
        assertEquals(90 * 1000, result.getHeartBeatTime());
        assertEquals(3, result.getAdVideoCacheCount());
        assertTrue(result.isEnableHotPatch());

        backEnd.setAvailable(false);
        assertEquals(400, WASdkOnlineParameter.getInstance().loadParameterAndWait().getCode());
    }

    private static File crashDir() throws Exception {
        // The crash directory sits under the external cache directory of the context held by the
        // handler's weak reference.
        Field field = WACrashHandler.class.getDeclaredField("mContextWeakRef");
        field.setAccessible(true);
        Context context = ((WeakReference<Context>) field.get(WACrashHandler.getInstance())).get();
        return new File(FileUtil.getExternalCacheDir(context), "/crash/cache");
    }

    private static File crash() throws Exception {
        // Calling handleException directly writes a crash file without throwing; the first file
        // listed is taken, which is why the test clears the directory first.
        Method handle = WACrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        handle.invoke(WACrashHandler.getInstance(), new IllegalStateException("boom"));
        return crashDir().listFiles()[0];
    }

    @Test
    public void aCrashIsUploadedOnTheNextStartAndItsFileRemovedOn200Or4022() throws Exception {
        Activity activity = start();
        FileUtil.clearDir(crashDir());
        File file = crash();
        byte[] content = Files.readAllBytes(file.toPath());
        int reports = backEnd.received(CRASH_REPORT).size();

        // With the back end down, the upload started by initialize is received but fails, and the
        // file is kept.
        backEnd.setAvailable(false);
        WACrashHandler.getInstance().initialize(activity);
        waitUntil(() -> backEnd.received(CRASH_REPORT).size() > reports);
        settle();
        assertTrue(file.exists());

        backEnd.setAvailable(true);
        start();
        waitUntil(() -> !file.exists());
        assertFalse(file.exists());
        // Index reports + 1 is the second upload, the one from the new start; index reports is the
        // failed one.
        assertTrue(backEnd.received(CRASH_REPORT).get(reports + 1).fields.get("exceptionInfo").contains("boom"));

        // Writing the same bytes back makes the same crash be uploaded a third time, after which
        // the file is removed again.
        Files.write(file.toPath(), content);
        WACrashHandler.getInstance().initialize(activity);
        waitUntil(() -> !file.exists());
        assertFalse(file.exists());
        assertEquals(reports + 3, backEnd.received(CRASH_REPORT).size());
    }

    /** Whether WACampaignHelper has queued its later resend of a cached report. */
    private static boolean resendScheduled() {
        try {
            Field handler = WACampaignHelper.class.getDeclaredField("mHandler");
            handler.setAccessible(true);
            // Checks the handler for a queued message with what equal to 0.
            return ((Handler) handler.get(WACampaignHelper.getInstance())).hasMessages(0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aFailedInstallReportIsRetriedThenCachedAndSentAgainLater() throws Exception {
        backEnd.setAvailable(false);
        int installs = backEnd.received(FIRST_LAUNCH).size();
        Activity activity = start();
        assertTrue(WACoreProxy.getClientId(activity).length() > 0);
        // With the back end down, one start yields four first-launch requests before the report is
        // cached and a resend is queued.
        waitUntil(() -> backEnd.received(FIRST_LAUNCH).size() == installs + 4 && resendScheduled());
        settle();
        assertEquals(installs + 4, backEnd.received(FIRST_LAUNCH).size());
        // The send flag stays false, while deeplink_type_0 is written, so the cached report is
        // there for the later resend.
        assertFalse(activity.getSharedPreferences("sp_campaign_cache", 0).getBoolean("send_flag_0", false));
        assertNotEquals("", activity.getSharedPreferences("sp_campaign_cache", 0).getString("deeplink_type_0", ""));

        backEnd.setAvailable(true);
        // Ten minutes of main-looper time runs the queued resend, which is now answered and gives
        // the fifth request.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        waitUntil(() -> backEnd.received(FIRST_LAUNCH).size() == installs + 5);
        assertEquals(installs + 5, backEnd.received(FIRST_LAUNCH).size());
    }
}
