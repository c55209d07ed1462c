/*
 * Drives the common component's invite calls under Robolectric against a back end the test can
 * switch off. One shared callback appends each result code to codes, so every test asserts the
 * whole sequence of codes in call order. The setup logs in a new user for each test by setting the
 * user, server and game-user IDs and saving a login token. The teardown turns the back end back
 * on, so a test that switched it off leaves the next test unaffected.
 */
package com.wa.sdk.wa.common;

import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.backEnd;
import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.settle;
import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.welneza.robottacticsWINGSDKPlugin.WINGSDKNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WASdkInviteRewardTest {

    /**
     * Request path used to count, before and after, how many create-invite requests the back end
     * has received.
     */
    private static final String CREATE_INVITE = "/v2/create_invite.do";

    private Activity activity;
    private WASdkCommon common;
    /**
     * Filled by the callback in arrival order; a cancel is recorded as -100, a value no test
     * expects, so an unexpected cancel shows up as a mismatch in the asserted list.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final WACallback<WAResult> callback = new WACallback<WAResult>() {
        public void onSuccess(int code, String message, WAResult data) { codes.add(code); }
        public void onCancel() { codes.add(-100); }
        public void onError(int code, String message, WAResult data, Throwable err) { codes.add(code); }
    };

    /** Logged in as a user in a server, as the invite calls need. */
    @Before
    public void logIn() {
        activity = Robolectric.buildActivity(WINGSDKNativeActivity.class).setup().get();
        // The nanoTime suffix gives each run its own user ID, and the game user is derived from
        // it.
        String user = "u" + System.nanoTime();
        WACoreProxy.setUserId(user);
        WACoreProxy.setServerId("7");
        WACoreProxy.setGameUserId("hero-" + user);
        // The token lives in the login config preferences; the test for logged-out calls clears
        // this file to make the token missing.
        activity.getSharedPreferences("wa_sdk_login_config", 0).edit().putString("wa_sdk_login_wa_token", "token").commit();
        common = (WASdkCommon) WAComponentFactory.createComponent("WINGA", "CMN");
    }

    @After
    public void backEndUp() {
        backEnd.setAvailable(true);
    }

    private void await(int count) throws InterruptedException {
        // The equality check after the wait makes an extra, unexpected callback fail the test, not
        // just a missing one.
        waitUntil(() -> codes.size() >= count);
        assertEquals(count, codes.size());
    }

    @Test
    public void invitesReachTheBackEndAndTheRewardIsRecordedOnce() throws Exception {
        String request = "req" + System.nanoTime();
        common.createInviteRecord("FACEBOOK", request, "f1,f2", callback);
        await(1);
        // The last argument lists request IDs separated by commas, with the one just created at
        // the end after another ID.
        common.inviteInstallReward("FACEBOOK", "fb-user", "fb-token", "other," + request, callback);
        await(2);
        common.inviteEventReward("FACEBOOK", "level_10", callback);
        await(3);
        // The same event is rewarded a second time, and the expected codes show the repeat
        // answered 400 where the first got 200.
        common.inviteEventReward("FACEBOOK", "level_10", callback);
        await(4);
        assertEquals(List.of(200, 200, 200, 400), codes);
        String key = common.getInviteRewardStatusSPKey("FACEBOOK", "fb-user");
        assertEquals("wa_invite_reward_already_FACEBOOK_fb-user", key);
        assertTrue(activity.getSharedPreferences("wa_sdk_config", 0).getBoolean(key, false));
    }

    @Test
    public void theInviteCallsNeedALoggedInUserInAServer() {
        // Both refusals are asserted right after the calls with no wait, which shows each one is
        // answered before its call returns.
        WACoreProxy.setServerId("");
        common.inviteEventReward("FACEBOOK", "level_10", callback);
        activity.getSharedPreferences("wa_sdk_login_config", 0).edit().clear().commit();
        common.createInviteRecord("FACEBOOK", "req", "f1", callback);
        assertEquals(List.of(-208, -202), codes);
    }

    @Test
    public void aFailedInviteIsCachedAndSentAgainOnALengtheningSchedule() throws Exception {
        backEnd.setAvailable(false);
        // The back end's received list keeps growing across tests, so counts are taken relative to
        // this baseline.
        int sent = backEnd.received(CREATE_INVITE).size();
        common.createInviteRecord("FACEBOOK", "req" + System.nanoTime(), "f1", callback);
        await(1);
        assertEquals(400, (int) codes.get(0));
        SharedPreferences cache = activity.getSharedPreferences("wa_sdk_invite_reward_cache", 0);
        assertEquals(1, cache.getAll().size());

        // Main-looper time is advanced in two steps to find when the resend happens: after 59
        // seconds only the original request has been received (baseline + 1), and one more second
        // brings the first resend (baseline + 2).
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        settle();
        assertEquals(sent + 1, backEnd.received(CREATE_INVITE).size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the first resend fails, the cached entry's duration becomes 300000 ms, which is
        // the five minutes of looper time advanced below.
        waitUntil(() -> String.valueOf(cache.getAll().values()).contains("\"duration\":300000"));
        assertEquals(sent + 2, backEnd.received(CREATE_INVITE).size());
        assertTrue(((String) cache.getAll().values().iterator().next()).contains("\"duration\":300000"));

        backEnd.setAvailable(true);
        // With the back end up again, the resend due after five minutes succeeds (baseline + 3),
        // and the entry is removed from the cache.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        waitUntil(() -> cache.getAll().isEmpty());
        assertEquals(sent + 3, backEnd.received(CREATE_INVITE).size());
        assertTrue(cache.getAll().isEmpty());
    }
}
