/*
 * Runs the Facebook social calls of WASocialProxy end to end under Robolectric, against a local
 * back end that records every request. The facebook.* system properties, which the tests set,
 * shape how each Facebook flow ends. Each test starts the example plugin activity and logs in as a
 * fresh user. It collects every callback answer in order: the code on success or error, the word
 * cancel on cancellation, and the data on success only. await settles pending screens, then blocks
 * until enough answers have arrived, so assertions can read answers by position.
 */
package com.wa.sdk.fb.social;

import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.backEnd;
import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.waitUntil;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.user.model.WAUser;
import com.welneza.robottacticsWINGSDKPlugin.PluginExample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class WAFBSocialTest {

    /**
     * Every property a test may set; clearTheRun removes each one after every test, so none leaks
     * into the next.
     */
    private static final String[] PROPERTIES = {"facebook.account", "facebook.invite", "facebook.declined",
            "facebook.friends", "facebook.invitable", "facebook.requests"};

    private Activity activity;
    private final List<Object> answers = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    /**
     * Because only success adds to results, results lines up with the successes, not with answers.
     */
    private final WACallback<Object> callback = new WACallback<Object>() {
        public void onSuccess(int code, String message, Object data) { answers.add(code); results.add(data); }
        public void onCancel() { answers.add("cancel"); }
        public void onError(int code, String message, Object data, Throwable err) { answers.add(code); }
    };

    /** Started, and logged in as a WINGA user in a server, as the invite calls need. */
    @Before
    public void start() {
        activity = PluginExample.start();
        // The nanosecond suffix gives each run its own user id, and the game user id is built from
        // it.
        String user = "u" + System.nanoTime();
        WACoreProxy.setUserId(user);
        WACoreProxy.setServerId("7");
        WACoreProxy.setGameUserId("hero-" + user);
        // Writes a login token into the SDK's login preferences so the invite calls find a
        // logged-in session; commit writes at once, before the test body runs.
        activity.getSharedPreferences("wa_sdk_login_config", 0).edit().putString("wa_sdk_login_wa_token", "token").commit();
    }

    @After
    public void clearTheRun() {
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
    }

    private static void logInToFacebook(String... permissions) {
        // Sets the current Facebook token directly with the given permissions, skipping the login
        // flow; its user id is 10001.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-dave", "10001", List.of(permissions)));
    }

    /** Runs the flow's screens, then waits for its count-th answer. */
    private void await(int count) throws InterruptedException {
        settle();
        // Counting answers rather than results lets error and cancel answers end the wait too.
        waitUntil(() -> answers.size() >= count);
    }

    private BackEnd.Request lastReceived(String path) {
        List<BackEnd.Request> requests = backEnd.received(path);
        // With nothing received on that path the index is -1 and get throws.
        return requests.get(requests.size() - 1);
    }

    @Test
    public void appInviteLogsInToFacebookThenShowsTheInviteAndACancelAnswersCancel() throws Exception {
        System.setProperty("facebook.account", "dave");
        System.setProperty("facebook.invite", "bob");
        // There is no token yet, so the invite first runs the Facebook login, which grants
        // public_profile as checked below.
        WASocialProxy.appInvite(activity, "FACEBOOK", "https://robottactics.example/app", null, callback);
        await(1);
        assertEquals(List.of(200), answers);
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("public_profile"));

        // With no invite target the dialog ends without sending, which reaches the callback as
        // cancel.
        System.clearProperty("facebook.invite");
        WASocialProxy.appInvite(activity, "FACEBOOK", "https://robottactics.example/app", null, callback);
        await(2);
        assertEquals(List.of(200, "cancel"), answers);
    }

    @Test
    public void queryFriendsLogsInAndGivesEveryPageOfFriends() throws Exception {
        System.setProperty("facebook.account", "dave");
        StringBuilder friends = new StringBuilder("f0");
        // Thirty names, f0 to f29, so the check can show that all pages are collected in order,
        // the last being f29 at index 29.
        for (int i = 1; i < 30; i++) {
            friends.append(",f").append(i);
        }
        System.setProperty("facebook.friends", friends.toString());
        WASocialProxy.queryFriends(activity, "FACEBOOK", callback);
        await(1);
        List<?> got = ((WAFriendsResult) results.get(0)).getFriends();
        assertEquals(30, got.size());
        assertEquals("f29", ((WAUser) got.get(29)).getName());
    }

    @Test
    public void aFriendsQueryFirstAsksForTheUserFriendsPermission() throws Exception {
        // The token lacks user_friends, so the query starts Facebook's login activity asking for
        // just that permission.
        logInToFacebook("public_profile");
        System.setProperty("facebook.account", "dave");
        // The declined property makes that permission request fail, which answers 400.
        System.setProperty("facebook.declined", "user_friends");
        WASocialProxy.queryFriends(activity, "FACEBOOK", callback);
        // peekNextStartedActivity reads the started intent without removing it.
        Intent login = Shadows.shadowOf(activity).peekNextStartedActivity();
        assertEquals(FacebookActivity.ACTION_LOGIN, login.getAction());
        assertEquals(List.of("user_friends"), login.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
        await(1);
        assertEquals(List.of(400), answers);

        System.clearProperty("facebook.declined");
        WASocialProxy.queryFriends(activity, "FACEBOOK", callback);
        await(2);
        assertEquals(List.of(400, 200), answers);
        // results.get(0) is the second answer's data, because the 400 error added nothing to
        // results.
        assertTrue(results.get(0) instanceof WAFriendsResult);
    }

    @Test
    public void anInvitableFriendsQueryWhoseLoginIsCancelledAnswersCancel() throws Exception {
        // There is no Facebook token and no account property, so the login the query needs is
        // cancelled and the query answers cancel.
        WASocialProxy.queryInvitableFriends(activity, "FACEBOOK", 1800000L, callback);
        await(1);
        assertEquals(List.of("cancel"), answers);
    }

    @Test
    public void queryInvitableFriendsMarksThoseInvitedWithinTheDuration() throws Exception {
        logInToFacebook("public_profile", "user_friends");
        System.setProperty("facebook.invitable", "erin,frank");
        // The window is 1800000 ms, i.e. 30 minutes.
        WASocialProxy.queryInvitableFriends(activity, "FACEBOOK", 1800000L, callback);
        await(1);
        List<?> got = ((WAFriendsResult) results.get(0)).getFriends();
        WAUser erin = (WAUser) got.get(0);
        // Records the first friend as invited just now, keyed by id, so the next query, still
        // inside the 30 minutes, marks that friend invited and leaves the second one unmarked.
        activity.getSharedPreferences("fb_recent_invite_friends", 0).edit()
                .putLong(erin.getId(), System.currentTimeMillis()).commit();
        WASocialProxy.queryInvitableFriends(activity, "FACEBOOK", 1800000L, callback);
        await(2);
        got = ((WAFriendsResult) results.get(1)).getFriends();
        assertEquals("erin", ((WAUser) got.get(0)).getName());
        assertTrue(((WAUser) got.get(0)).isInvited());
        assertFalse(((WAUser) got.get(1)).isInvited());
    }

    @Test
    public void createInviteRecordReachesTheBackEndWithTheInvitedIdsOnceLoggedInToFacebook() throws Exception {
        WASocialProxy.createInviteRecord(activity, "FACEBOOK", "r1", List.of("bob", "carol"), callback);
        // Without a Facebook token the call answers at once, before any await, with
        // CODE_NOT_LOGIN_WITH_PLATFORM.
        assertEquals(List.of(WACallback.CODE_NOT_LOGIN_WITH_PLATFORM), answers);

        logInToFacebook("public_profile");
        // A unique request id tells this run's back-end record apart from earlier ones.
        String request = "r" + System.nanoTime();
        WASocialProxy.createInviteRecord(activity, "FACEBOOK", request, List.of("bob", "carol"), callback);
        await(2);
        BackEnd.Request sent = lastReceived("/v2/create_invite.do");
        assertEquals(request, sent.fields.get("requestId"));
        // The invited ids reach the back end joined with commas, in the given order.
        assertEquals("bob,carol", sent.fields.get("inviteeIds"));
        assertEquals("FACEBOOK", sent.fields.get("platform"));
        // answers.get(1) is the logged-in call's answer; the first entry is the not-logged-in
        // code.
        assertEquals(200, answers.get(1));
    }

    @Test
    public void inviteInstallRewardSendsTheInviteRequestsOnceAndEventRewardsFollow() throws Exception {
        logInToFacebook("public_profile");
        String request = "r" + System.nanoTime();
        WASocialProxy.createInviteRecord(activity, "FACEBOOK", request, List.of("10001"), callback);
        await(1);
        // Two app requests: an invite carrying this test's request id and a gift. Only the
        // invite's id is expected in the reward request.
        System.setProperty("facebook.requests", "[{\"id\":\"" + request + "\",\"data\":\"{\\\"actionType\\\":\\\"invite\\\"}\"},"
                + "{\"id\":\"gift1\",\"data\":\"{\\\"actionType\\\":\\\"gift\\\"}\"}]");
        // The count before the first reward call, so that the second call can be shown to send
        // nothing new.
        int installs = backEnd.received("/v2/invite_install.do").size();
        WASocialProxy.inviteInstallReward(activity, "FACEBOOK", callback);
        await(2);
        assertEquals(request, lastReceived("/v2/invite_install.do").fields.get("inviteIds"));
        assertEquals("fb-token-dave", lastReceived("/v2/invite_install.do").fields.get("accessToken"));

        // A repeated reward call still answers, but the requests the first call sent are not sent
        // again.
        WASocialProxy.inviteInstallReward(activity, "FACEBOOK", callback);
        await(3);
        assertEquals(installs + 1, backEnd.received("/v2/invite_install.do").size());

        // The event reward sends the event name to its own path.
        WASocialProxy.inviteEventReward(activity, "FACEBOOK", "level_10", callback);
        await(4);
        assertEquals("level_10", lastReceived("/v2/invite_reward.do").fields.get("eventName"));
        // All four calls answered success: one invite record and three rewards.
        assertEquals(List.of(200, 200, 200, 200), answers);
    }
}
