/*
 * Checks that the report methods of the native activity and events built with WAEvent are posted
 * to the track path and also logged under the AppsFlyer log tag. The setup starts the activity,
 * waits for the startup and session events, and then moves the sent baseline so that posted()
 * returns only the events the test itself causes. Events are found by their "event" field, their
 * values are decoded from the userDefine JSON, and since they arrive in any order, a lookup goes
 * by name and by one value. The helpers that read cache and tag state take private fields by
 * reflection, and the teardown turns the back end back on.
 */
package com.wa.sdk.wa.track;

import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.backEnd;
import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.settle;
import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.common.DiskLruCache;
import com.welneza.robottacticsWINGSDKPlugin.WINGSDKNativeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class WASdkTrackTest {

    private static final String TRACK = "/v3.do";

    private WINGSDKNativeActivity activity;
    private int sent;

    /** Started, with the startup and session events already posted. */
    @Before
    public void start() throws InterruptedException {
        // Set before the activity starts so the wait below sees the startup events through
        // posted(), then set again after settle so those events are left out of every test.
        sent = backEnd.received(TRACK).size();
        activity = Robolectric.buildActivity(WINGSDKNativeActivity.class).setup().get();
        waitUntil(() -> !named(posted(), "ghw_startup").isEmpty() && !named(posted(), "ghw_session").isEmpty());
        settle();
        sent = backEnd.received(TRACK).size();
    }

    @After
    public void backEndUp() {
        backEnd.setAvailable(true);
    }

    /** The events posted since the test started. */
    private List<BackEnd.Request> posted() {
        List<BackEnd.Request> all = backEnd.received(TRACK);
        // A view from the baseline to the end of the back end's received list as it stands now.
        return all.subList(sent, all.size());
    }

    /** The events posted since the test started, once count of them have arrived. */
    private List<BackEnd.Request> events(int count) throws InterruptedException {
        // Returns all events posted so far, which may be more than count; callers that need an
        // exact count assert it themselves.
        waitUntil(() -> posted().size() >= count);
        return posted();
    }

    private static List<BackEnd.Request> named(List<BackEnd.Request> events, String name) {
        List<BackEnd.Request> found = new ArrayList<>();
        for (BackEnd.Request event : events) {
            // Comparing from the constant side keeps a request with no event field from throwing.
            if (name.equals(event.fields.get("event"))) {
                found.add(event);
            }
        }
        return found;
    }

    private static JSONObject values(BackEnd.Request event) throws Exception {
        return new JSONObject(event.fields.get("userDefine"));
    }

    /** The values of the event of this name whose value under key is value; events arrive in any order. */
    private static JSONObject valuesOf(List<BackEnd.Request> events, String name, String key, Object value) throws Exception {
        for (BackEnd.Request event : named(events, name)) {
            // String.valueOf turns a number such as 9 into "9" to match optString, which gives ""
            // when the key is missing, so such events are skipped.
            if (String.valueOf(value).equals(values(event).optString(key))) {
                return values(event);
            }
        }
        // Thrown when no event matches, so a missing event fails with its name and value.
        throw new AssertionError("no " + name + " with " + key + "=" + value);
    }

    /** The last event of this name that AppsFlyer got, with its values, or "". */
    private static String appsFlyer(String name) {
        String found = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            // The trailing space in the prefix keeps one name from matching a longer name that
            // begins with it; the loop keeps the last match, and returns "" when nothing matched.
            if (item.msg.startsWith(name + " ")) {
                found = item.msg;
            }
        }
        return found;
    }

    @Test
    public void reportCallsPostTheirEventsToTheBackEndAndAppsFlyer() throws Exception {
        // The server and user are set first because every posted event is later checked to carry
        // serverId 7 and userId u42.
        activity.ChangeServer("7");
        WACoreProxy.setUserId("u42"); // what a successful Login does
        activity.LoginReport(true);
        activity.UserCreateReport("hero");
        activity.LevelUpReport(9);
        // Level 10 posts a second event, ghw_self_core_level_reached, on top of
        // ghw_level_achieved; with the eleven calls that post events, this makes twelve.
        activity.LevelUpReport(10);
        activity.SetLevelReport(12);
        activity.InitPurchaseReport();
        activity.PurchaseReport("gold_100", 2, 4.99f);
        activity.GoldUpdateReport("quest", 1, 50, 150);
        activity.GoldUpdateReport("shop", 2, -30, 120);
        activity.QuestUpdateReport("q1", "main", "Rescue", 1);
        activity.QuestUpdateReport("q2", "side", "Collect", 2);
        activity.TutorialCompletedReport();
        // Twelve events: SetLevelReport posts nothing.
        List<BackEnd.Request> events = events(12);
        // Settling and counting again shows no thirteenth event follows.
        settle();
        assertEquals(12, events(12).size());

        JSONObject login = values(named(events, "ghw_user_import").get(0));
        assertEquals(1, login.getInt("isFirstEnter"));
        assertEquals("hero", values(named(events, "ghw_user_create").get(0)).getString("nickname"));
        assertEquals(9, valuesOf(events, "ghw_level_achieved", "score", 9).getInt("level"));
        assertEquals(10, valuesOf(events, "ghw_level_achieved", "score", 10).getInt("level"));
        assertEquals(1, named(events, "ghw_self_core_level_reached").size());
        // The initiated purchase carries level 12, the level set by SetLevelReport.
        assertEquals(12, values(named(events, "ghw_initiated_purchase").get(0)).getInt("level"));
        JSONObject purchase = values(named(events, "ghw_purchase").get(0));
        assertEquals("gold_100", purchase.getString("itemName"));
        assertEquals(2, purchase.getInt("itemAmount"));
        assertEquals(4.99, purchase.getDouble("price"), 0.001);
        assertEquals(150, valuesOf(events, "ghw_gold_update", "approach", "quest").getInt("currentAmount"));
        assertEquals(-30, valuesOf(events, "ghw_gold_update", "approach", "shop").getInt("amount"));
        assertEquals("main", valuesOf(events, "ghw_task_update", "taskId", "q1").getString("taskType"));
        assertEquals("Collect", valuesOf(events, "ghw_task_update", "taskId", "q2").getString("taskName"));
        assertEquals(1, named(events, "ghw_self_tutorial_completed").size());
        for (BackEnd.Request event : events) {
            assertEquals("u42", event.fields.get("userId"));
            assertEquals("7", event.fields.get("serverId"));
        }

        assertTrue(appsFlyer("af_level_achieved").contains("af_score=10"));
        assertTrue(appsFlyer("af_login").contains("isFirstEnter=1"));
        String purchaseAF = appsFlyer("af_purchase");
        assertTrue(purchaseAF.contains("af_revenue=4.99") && purchaseAF.contains("af_content_type=gold_100")
                && purchaseAF.contains("af_quantity=2"));
        for (String name : new String[]{"af_user_create", "core_level_reached", "af_init_purchase",
                "af_gold_update", "af_task_update", "tutorial_completed"}) {
            assertTrue(name, !appsFlyer(name).isEmpty());
        }
    }

    @Test
    public void theHeartbeatStartsAndStops() throws Exception {
        // The heartbeat is stopped and five minutes of looper time run before the session count is
        // taken, so only sessions after the restart raise it.
        WATrackProxy.stopHeartBeat(activity);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        settle();
        int sessions = named(posted(), "ghw_session").size();
        WATrackProxy.startHeartBeat(activity);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        waitUntil(() -> named(posted(), "ghw_session").size() > sessions);
        List<BackEnd.Request> heartbeats = named(posted(), "ghw_session");
        // The newest session event from the restarted heartbeat carries sessionType 2.
        assertEquals(2, values(heartbeats.get(heartbeats.size() - 1)).getInt("sessionType"));
    }

    @Test
    public void loginTrackCallsReachTheWingaLoginTracker() throws Exception {
        LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "200");
        waitUntil(() -> !named(posted(), "ghw_post_third_party_login").isEmpty());
        JSONObject values = values(named(posted(), "ghw_post_third_party_login").get(0));
        assertEquals("GOOGLE", values.getString("platformName"));
        assertEquals("200", values.getString("loginStatus"));
    }

    /** Whether the WINGA tracker holds an unsent event in its disk cache. */
    private static boolean cached() {
        try {
            Field cache = WATrackApi.class.getDeclaredField("mDiskCache");
            cache.setAccessible(true);
            // An unsent event shows up as a non-null first entry in the tracker's disk cache.
            return ((DiskLruCache) cache.get(WATrackApi.getInstance())).getFirstCache() != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void anEventMadeWhileTheBackEndIsDownIsKeptAndSentOnTheNextStart() throws Exception {
        backEnd.setAvailable(false);
        activity.GoldUpdateReport("offline", 1, 5, 5);
        waitUntil(WASdkTrackTest::cached);
        backEnd.setAvailable(true);
        // A new activity start with the back end up is what sends the cached event.
        Robolectric.buildActivity(WINGSDKNativeActivity.class).setup();
        waitUntil(() -> named(posted(), "ghw_gold_update").size() == 2);
        List<BackEnd.Request> gold = named(posted(), "ghw_gold_update");
        assertEquals(2, gold.size());
        // The failed post and its resend both reach the back end with the same eventOrder, so the
        // resend keeps its original number.
        assertEquals(gold.get(0).fields.get("eventOrder"), gold.get(1).fields.get("eventOrder"));
    }

    @Test
    public void eventsAreNumberedInOrderAndChannelsTakeTheirOwnNamesAndValues() throws Exception {
        // The WINGA-specific value 5 and values replace the defaults, and disabling APPSFLYER
        // keeps af_login out of the log, which is why the lookup below gets "".
        new WAEvent.Builder().setDefaultEventName("ghw_login").setDefaultValue(1f)
                .setChannelValue("WINGA", 5f)
                .setChannelEventValues("WINGA", Map.of("where", "winga"))
                .addDefaultEventValue("where", "default")
                .disableChannel("APPSFLYER")
                .build().track(activity);
        // With only a default name, this event reaches the back end as ghw_self_level_up.
        new WAEvent.Builder().setDefaultEventName("level_up").build().track(activity);
        List<BackEnd.Request> events = events(2);
        BackEnd.Request login = named(events, "ghw_login").get(0);
        BackEnd.Request levelUp = named(events, "ghw_self_level_up").get(0);
        assertEquals(5.0, Double.parseDouble(login.fields.get("value")), 0.001);
        assertEquals("winga", values(login).getString("where"));
        // The eventOrder is "n" followed by a number; dropping the first character gives the
        // number, and the next event must carry that number plus one.
        int loginOrder = Integer.parseInt(login.fields.get("eventOrder").substring(1));
        assertEquals("n" + (loginOrder + 1), levelUp.fields.get("eventOrder"));
        assertEquals("", appsFlyer("af_login"));
        // An event built with no value is logged with af_revenue 0.0.
        assertEquals("level_up {af_revenue=0.0}", appsFlyer("level_up"));
    }
}
