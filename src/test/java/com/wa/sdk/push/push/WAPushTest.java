/*
 * Tests push handling under Robolectric against a local back end: device token uploads, showing
 * notifications, send receipts, open confirms, actions on tap, and the caches that retry failed
 * requests. The back end keeps every request across tests, so each test records the count before
 * it starts and sent(path) filters only the requests made since then. Tests pass message data to
 * push(...) as key=value strings and wait with settle or waitUntil, while ShadowLooper moves the
 * main looper's clock forward to fire delayed retries. Failed receipts and open confirms are
 * stored as JSON in SharedPreferences caches keyed by message id, with a retry count, and the
 * entry is removed once it is sent or given up.
 */
package com.wa.sdk.push.push;

import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.backEnd;
import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.waitUntil;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.notifications;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.push;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.settle;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.tap;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TabHost;
import android.widget.TextView;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.push.WAPushProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.welneza.robottacticsWINGSDKPlugin.PluginExample;
import com.welneza.robottacticsWINGSDKPlugin.WINGSDKNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class WAPushTest {

    /**
     * The back-end paths that sent(path) filters on: token upload, send receipt, and open confirm.
     */
    private static final String TOKEN = "/v1/push_message/refresh_token.do";
    private static final String RECEIPT = "/v1/push_message/send_receipt.do";
    private static final String OPENED = "/v1/push_message/open_message_confirm.do";
    /**
     * The broadcast action that lastOpenedBroadcast searches for when a notification is opened.
     */
    private static final String OPENED_ACTION = "com.wa.sdk.push.intent.NOTIFICATION_OPENED";

    private WINGSDKNativeActivity activity;
    /** The back end's requests before this test's. */
    private int earlier;

    @Before
    public void start() throws InterruptedException {
        // The count is taken before start(), so requests made during this test's own start are
        // counted as this test's.
        earlier = backEnd.received().size();
        activity = PluginExample.start();
        settle();
    }

    /** The requests to this path that the back end received in this test. */
    private List<BackEnd.Request> sent(String path) {
        List<BackEnd.Request> requests = new ArrayList<>();
        List<BackEnd.Request> all = backEnd.received();
        // Relies on the back end's list only growing, so the entries from earlier onward belong to
        // this test.
        for (BackEnd.Request request : all.subList(earlier, all.size())) {
            if (request.path.equals(path)) {
                requests.add(request);
            }
        }
        return requests;
    }

    @After
    public void backEndUp() {
        // Tests turn the back end off, so it is turned back on here; otherwise the next test's
        // requests would fail.
        backEnd.setAvailable(true);
    }

    private void logInAsGuest() throws Exception {
        activity.Login("7");
        settle();
        // Clicks through the agreement screen and then picks the guest login.
        tap("I agree");
        tap("GUEST");
        settle();
    }

    /** The app started again, as a new process, and logged in with its cached login. */
    private void restartAndLogIn() throws Exception {
        // Runs the application's onCreate again and starts a new activity, so start-up work such
        // as resending cached receipts or a waiting token runs again; unlike logInAsGuest, no taps
        // follow Login.
        RuntimeEnvironment.getApplication().onCreate();
        activity = PluginExample.start();
        settle();
        activity.Login("7");
        settle();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String cached(String cache, String msgId) {
        // An empty string means no entry, because entries are removed once sent or given up.
        return prefs(cache).getString(msgId, "");
    }

    private static Intent lastOpenedBroadcast() {
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans from the end so the latest opened broadcast wins; returns null if there is none.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (OPENED_ACTION.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** Taps the shown notification with this title, and answers the activity that it started. */
    private static Intent tapNotification(String title) throws InterruptedException {
        tap(title);
        // Runs the work the tap posted before reading the started activity, and settles only after
        // that.
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        settle();
        return started;
    }

    /**
     * Waits until a retry is posted ten minutes ahead, lets those minutes pass, and waits until the
     * back end has this many requests to the path.
     */
    private void retryIn10Minutes(String path, int requests) throws InterruptedException {
        // The target is taken from the current uptime before waiting, so the wait ends once a task
        // is scheduled at least ten minutes ahead. After nine minutes the retry must not have
        // fired yet (requests - 1), and the tenth minute fires it; for example, requests = 2 means
        // one request before and two after.
        long due = SystemClock.uptimeMillis() + TimeUnit.MINUTES.toMillis(10);
        waitUntil(() -> Shadows.shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= due);
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertEquals(requests - 1, sent(path).size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        waitUntil(() -> sent(path).size() == requests);
        assertEquals(requests, sent(path).size());
    }

    @Test
    public void aNewTokenUpdatesAppsFlyerAndReachesTheBackEndOnceForTheLoggedInUser() throws Exception {
        logInAsGuest();
        token("tok-1");
        settle();
        boolean appsFlyer = false;
        // Scans every log item under the AppsFlyer tag for the exact message that carries the new
        // token.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            appsFlyer |= item.msg.equals("uninstall token tok-1");
        }
        assertTrue(appsFlyer);
        List<BackEnd.Request> uploads = sent(TOKEN);
        // Login came before the token, so exactly one upload is expected, carrying the token and
        // the logged-in user id.
        assertEquals(1, uploads.size());
        assertEquals("tok-1", uploads.get(0).fields.get("accessToken"));
        assertEquals(WASdkProperties.getInstance().getUserId(), uploads.get(0).fields.get("userId"));
        assertTrue(prefs("wa_sdk_push_config").getBoolean("wa_sdk_token_uploaded", false));

        assertEquals("tok-1", WAPushProxy.getFireabseDeviceToken());
        // Tab index 3 of LogcatActivity shows the device token, which must match the proxy's
        // getter.
        LogcatActivity logcat = Robolectric.buildActivity(LogcatActivity.class).setup().get();
        ((TabHost) logcat.findViewById(R.id.wa_sdk_fth_log_main_tabs)).setCurrentTab(3);
        ShadowLooper.idleMainLooper();
        assertEquals("tok-1", ((TextView) logcat.findViewById(R.id.wa_sdk_tv_firebase_token)).getText().toString());
    }

    @Test
    public void aWaMessageShowsItsNotificationAndSendsAReceipt() throws Exception {
        push("msgSource=WA", "msgId=m1", "title=Season", "content=A new season starts");
        settle();
        Notification shown = notifications().get(0);
        assertEquals("Season", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new season starts", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("wing_channel_01", shown.getChannelId());
        assertEquals("m1", sent(RECEIPT).get(0).fields.get("msgId"));
        // The receipt succeeded, so no cache entry remains for m1.
        assertEquals("", cached("wa_sdk_push_receive_receipt_cache", "m1"));
    }

    @Test
    public void tappingTheNotificationOpensTheAppConfirmsAndBroadcasts() throws Exception {
        push("msgSource=WA", "msgId=m1", "title=Season", "content=A new season starts");
        settle();
        tap("Season");
        settle();
        assertTrue(PluginExample.top() instanceof WINGSDKNativeActivity);
        // The tap brings a new WINGSDKNativeActivity to the top rather than reusing the existing
        // instance.
        assertNotSame(activity, PluginExample.top());
        assertEquals("m1", sent(OPENED).get(0).fields.get("msgId"));
        assertEquals("m1", lastOpenedBroadcast().getStringExtra("msgId"));
    }

    @Test
    public void aMessageFromAnotherSourceOrWithNoDataShowsNothing() throws Exception {
        // A source other than WA, and a push with no fields at all, both show no notification and
        // send no receipt.
        push("msgSource=GHW", "msgId=m1", "title=Season", "content=A new season starts");
        push();
        settle();
        assertTrue(notifications().isEmpty());
        assertTrue(sent(RECEIPT).isEmpty());
    }

    @Test
    public void extInfoFieldsReplaceTheDataFieldsOfTheSameName() throws Exception {
        // The extInfo value level 10 replaces the data field level=5, and reward is added; both
        // reach the opened broadcast as string extras.
        push("msgSource=WA", "msgId=m1", "title=Season", "content=Go", "level=5",
                "extInfo={\"level\":10,\"reward\":\"gold\"}");
        settle();
        tap("Season");
        settle();
        Intent opened = lastOpenedBroadcast();
        assertEquals("10", opened.getStringExtra("level"));
        assertEquals("gold", opened.getStringExtra("reward"));

        // With actionType 3 in extInfo, m2 adds no notification and no receipt, so both counts
        // stay at 1.
        push("msgSource=WA", "msgId=m2", "title=Check", "content=Token", "extInfo={\"actionType\":3}");
        settle();
        assertEquals(1, notifications().size());
        assertEquals(1, sent(RECEIPT).size());
    }

    @Test
    public void aMessageWithAUrlOpensThePageAndConfirmsItsStatus() throws Exception {
        // With actionType 2 and a url, tapping starts an ACTION_VIEW for that url, and the open
        // confirm carries actionType "3".
        push("msgSource=WA", "msgId=m1", "title=News", "content=Read", "actionType=2",
                "actionValue={\"url\":\"https://robottactics.example/news\"}");
        settle();
        Intent page = tapNotification("News");
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://robottactics.example/news", page.getDataString());
        assertEquals("3", sent(OPENED).get(0).fields.get("actionType"));
    }

    @Test
    public void aMessageForAGameThatIsNotInstalledOpensItsStorePageWithTheReferrer() throws Exception {
        push("msgSource=WA", "msgId=m2", "title=Sequel", "content=Get it", "actionType=4",
                "actionValue={\"packageName\":\"com.welneza.sequel\",\"deeplink\":\"from=push&day=1\"}");
        settle();
        Intent store = tapNotification("Sequel");
        // The referrer is the deeplink followed by source, the app id, msgId and this app's
        // package name, all URL-encoded as one parameter, so "=" becomes %3D and "&" becomes %26.
        assertEquals("https://play.google.com/store/apps/details?id=com.welneza.sequel&referrer=from%3Dpush%26day%3D1"
                + "%26source%3DWING_Push%26appId%3Drobottactics%26msgId%3Dm2%26packageName%3D"
                + activity.getPackageName(), store.getDataString());
        assertEquals("3", sent(OPENED).get(0).fields.get("actionType"));
    }

    @Test
    public void aFailedReceiptIsCachedAndSentAgainThreeTimesTenMinutesApart() throws Exception {
        // The back end is off before the push, so the first receipt fails. Each pass checks the
        // cache entry's times and then lets the ten-minute retry run: times 1 leads to 2 requests,
        // 2 to 3, and 3 to 4.
        backEnd.setAvailable(false);
        push("msgSource=WA", "msgId=m1", "title=Season", "content=Go");
        for (int times = 1; times <= 3; times++) {
            String entry = "{\"messageId\":\"m1\",\"times\":" + times + "}";
            waitUntil(() -> cached("wa_sdk_push_receive_receipt_cache", "m1").equals(entry));
            assertEquals(entry, cached("wa_sdk_push_receive_receipt_cache", "m1"));
            retryIn10Minutes(RECEIPT, times + 1);
        }
        // After the third retry the entry is dropped, and ten more minutes bring no fifth request.
        waitUntil(() -> cached("wa_sdk_push_receive_receipt_cache", "m1").isEmpty());
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals(4, sent(RECEIPT).size());
        assertEquals("", cached("wa_sdk_push_receive_receipt_cache", "m1"));
    }

    @Test
    public void aCachedReceiptIsSentAgainAtTheNextStartAndDroppedOnceReceived() throws Exception {
        logInAsGuest();
        backEnd.setAvailable(false);
        push("msgSource=WA", "msgId=m1", "title=Season", "content=Go");
        // The receipt for m1 fails and is cached before the back end comes back.
        waitUntil(() -> !cached("wa_sdk_push_receive_receipt_cache", "m1").isEmpty());
        backEnd.setAvailable(true);
        restartAndLogIn();
        push("msgSource=WA", "msgId=m2", "title=Next", "content=Go");
        // Three receipts in total: m1's failed one, m1's resend after the restart, and m2's.
        waitUntil(() -> sent(RECEIPT).size() == 3);
        waitUntil(() -> cached("wa_sdk_push_receive_receipt_cache", "m1").isEmpty());
        assertEquals("", cached("wa_sdk_push_receive_receipt_cache", "m1"));
    }

    @Test
    public void aReceiptAndAnOpenConfirmThatFailOfflineAreCachedAndSentOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, both cached entries hold times 0, unlike times 1 after an online
        // failure in the tests above.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        backEnd.setAvailable(false);
        push("msgSource=WA", "msgId=m1", "title=News", "content=Read", "actionType=2",
                "actionValue={\"url\":\"https://robottactics.example/news\"}");
        waitUntil(() -> cached("wa_sdk_push_receive_receipt_cache", "m1").contains("\"times\":0"));
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES); // the confirm's retry is due a minute after the receipt's
        tap("News");
        waitUntil(() -> cached("wa_sdk_push_receive_opened_cache", "m1").contains("\"times\":0"));

        // Once the network and back end return, the confirm's ten-minute retry gives the second
        // OPENED request, and the cached receipt is resent as well, for two receipts.
        Shadows.shadowOf(network).setActiveNetworkInfo(online);
        backEnd.setAvailable(true);
        retryIn10Minutes(OPENED, 2);
        waitUntil(() -> cached("wa_sdk_push_receive_receipt_cache", "m1").isEmpty()
                && cached("wa_sdk_push_receive_opened_cache", "m1").isEmpty());
        assertEquals(2, sent(RECEIPT).size());
        assertEquals("3", sent(OPENED).get(1).fields.get("actionType"));
    }

    @Test
    public void aFailedOpenConfirmIsCachedWithItsStatusAndSentAgainThreeTimes() throws Exception {
        push("msgSource=WA", "msgId=m1", "title=News", "content=Read", "actionType=2",
                "actionValue={\"url\":\"https://robottactics.example/news\"}");
        settle();
        // The back end goes off only after the receipt has succeeded, so only the open confirm
        // fails; its entry keeps actionType "3", and every retry sends it.
        backEnd.setAvailable(false);
        tap("News");
        for (int times = 1; times <= 3; times++) {
            String entry = "{\"messageId\":\"m1\",\"actionType\":\"3\",\"times\":" + times + "}";
            waitUntil(() -> cached("wa_sdk_push_receive_opened_cache", "m1").equals(entry));
            assertEquals(entry, cached("wa_sdk_push_receive_opened_cache", "m1"));
            retryIn10Minutes(OPENED, times + 1);
        }
        waitUntil(() -> cached("wa_sdk_push_receive_opened_cache", "m1").isEmpty());
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        for (BackEnd.Request request : sent(OPENED)) {
            assertEquals("3", request.fields.get("actionType"));
        }
        assertEquals(4, sent(OPENED).size());
    }

    @Test
    public void aTokenHandedBeforeALoginWaitsForTheNextStartAfterOne() throws Exception {
        token("tok-1");
        settle();
        // Before any login the token goes up with userId "-1" and is not marked as uploaded.
        assertEquals("-1", sent(TOKEN).get(0).fields.get("userId"));
        assertFalse(prefs("wa_sdk_push_config").getBoolean("wa_sdk_token_uploaded", false));
        logInAsGuest();
        // Uploads made during the first login are counted here, so the checks below look only at
        // uploads after the restart.
        int uploads = sent(TOKEN).size();

        restartAndLogIn();
        push("msgSource=WA", "msgId=m1", "title=Season", "content=Go");
        settle();
        List<BackEnd.Request> sent = sent(TOKEN);
        // After a restart and login, exactly one more upload goes out, with the real user id and
        // the same token, and the flag is set.
        assertEquals(uploads + 1, sent.size());
        assertEquals(WASdkProperties.getInstance().getUserId(), sent.get(uploads).fields.get("userId"));
        assertEquals("tok-1", sent.get(uploads).fields.get("accessToken"));
        assertTrue(prefs("wa_sdk_push_config").getBoolean("wa_sdk_token_uploaded", false));

        restartAndLogIn();
        push("msgSource=WA", "msgId=m2", "title=Next", "content=Go");
        settle();
        // With the flag set, a further restart sends no new upload.
        assertEquals(uploads + 1, sent(TOKEN).size());
    }
}
