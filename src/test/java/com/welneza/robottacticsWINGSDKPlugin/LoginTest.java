/*
 * Drives the plugin's Login, ChangeAcc, Logout and ClearLoginCache calls, and the SDK's user
 * proxy, through a Robolectric-run activity against the static back end, then checks the login
 * form, the replies sent to Unity under HandleWINGLoginReply, and the fields of the init requests
 * the back end received. Each test gets a fresh activity from start(), lets queued work and
 * started activities run with settle(), and acts as the player with tap() on the shown form. The
 * back end outlives each test, so signOutOfGoogle() puts back what tests change on it, along with
 * the Google account system property. Login ways and tokens cached by an earlier login decide
 * whether the next Login shows the form at all.
 */
package com.welneza.robottacticsWINGSDKPlugin;

import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.backEnd;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.settle;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.widget.WALoginDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Path of the back end's init request, which carries the chosen platform and, on a cached
     * login, the userId and ghwToken; lastInit() reads the newest one.
     */
    private static final String INIT = "/v8/init.do";

    private WINGSDKNativeActivity activity;
    /**
     * Each SDK answer to callback in arrival order: the data on success, "cancel" on cancel, the
     * error code on error. Tests read it by index, which works because JUnit builds a new
     * instance, and so an empty list, for every test.
     */
    private final List<Object> answers = new ArrayList<>();
    private final WACallback<Object> callback = new WACallback<Object>() {
        public void onSuccess(int code, String message, Object data) { answers.add(data); }
        public void onCancel() { answers.add("cancel"); }
        public void onError(int code, String message, Object data, Throwable err) { answers.add(code); }
    };

    /** Started, with the client parameters (and so the privacy policy) fetched. */
    @Before
    public void start() throws InterruptedException {
        activity = PluginExample.start();
        settle();
    }

    @After
    public void signOutOfGoogle() {
        // A test that names a Google account would otherwise leave it set for every later test in
        // the same JVM.
        System.clearProperty("google.account");
        backEnd.setAvailable(true);
        // Restores the privacy URL that
        // aPolicyOnceRefusedThatIsNoLongerServedLeavesTheFormLoggingIn removes from the served
        // client parameters.
        backEnd.clientParameters.put("privacyUrl", "https://robottactics.example/privacy");
    }

    private static String lastReply() {
        return WINGSDKNativeActivityTest.lastReply("HandleWINGLoginReply");
    }

    private static int replies() {
        return WINGSDKNativeActivityTest.replies("HandleWINGLoginReply").size();
    }

    /**
     * Checks every dialog shown so far, not only the latest, but counts one only while it is still
     * showing, so a form closed by an earlier login does not count.
     */
    private static boolean formShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof WALoginDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws if no init was received; the last entry is the newest request.
     */
    private static BackEnd.Request lastInit() {
        List<BackEnd.Request> inits = backEnd.received(INIT);
        return inits.get(inits.size() - 1);
    }

    /** The first Login on this device, through the form, as a guest. */
    private JSONObject logInAsGuest() throws Exception {
        activity.Login("7");
        settle();
        // Agreeing must come before GUEST: the first test shows that GUEST without agreement only
        // shows a toast and sends no init.
        tap("I agree");
        tap("GUEST");
        settle();
        return new JSONObject(lastReply());
    }

    @Test
    public void theFormShowsTheServedWaysThatHaveAComponentAndLogsInAGuestOnceThePrivacyBoxIsTicked() throws Exception {
        // Init count before the form, to prove that the tap refused for lack of agreement sends
        // none.
        int inits = backEnd.received(INIT).size();
        activity.Login("7");
        settle();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // The grid lists the login ways; the test expects exactly GUEST then GOOGLE, the served
        // ways that have a component.
        GridView ways = form.findViewById(R.id.wa_sdk_gv_login_form);
        List<String> platforms = new ArrayList<>();
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            platforms.add(((WASdkLoginType) ways.getAdapter().getItem(i)).getPlatform());
        }
        assertEquals(List.of("GUEST", "GOOGLE"), platforms);

        tap("I do not agree");
        tap("GUEST");
        assertEquals(activity.getString(R.string.please_agree_to_the_privacy_policy_first), ShadowToast.getTextOfLatestToast());
        settle();
        // Same count as before, so the refused tap did not log in.
        assertEquals(inits, backEnd.received(INIT).size());

        tap("cb_privacy");
        tap("GUEST");
        settle();
        JSONObject reply = new JSONObject(lastReply());
        assertEquals("GUEST", reply.getString("source"));
        assertEquals(lastInit().fields.get("platform"), "GUEST");
        // The reply's uid is the user id the SDK now holds, and the form has closed.
        assertEquals(reply.getString("uid"), WASdkProperties.getInstance().getUserId());
        assertFalse(form.isShowing());
    }

    @Test
    public void theFormsLeftButtonCancels() throws Exception {
        activity.Login("7");
        settle();
        tap("I agree");
        // The form's left button is found by its resource name; cancelling makes the plugin reply
        // with an empty string.
        tap("wa_sdk_ibtn_login_form_left");
        settle();
        assertEquals("", lastReply());
    }

    @Test
    public void theNextLoginUsesTheCachedWayWithItsTokenAndNoForm() throws Exception {
        JSONObject first = logInAsGuest();
        // The first guest init carries no ghwToken; only the cached login below sends one.
        assertTrue(lastInit().fields.get("ghwToken") == null);
        // Forgets the dialogs shown so far, so formShown() sees only what this second Login shows.
        ShadowDialog.reset();

        activity.Login("7");
        settle();
        assertFalse(formShown());
        JSONObject again = new JSONObject(lastReply());
        assertEquals(first.getString("uid"), again.getString("uid"));
        assertEquals(first.getString("uid"), lastInit().fields.get("userId"));
        // The cached login sends the first login's uid as userId and its token as ghwToken, and
        // answers with the same uid.
        assertEquals(first.getString("token"), lastInit().fields.get("ghwToken"));
    }

    @Test
    public void googleSignsInTheNamedAccountAndACancelledSignInAnswersEmpty() throws Exception {
        // nanoTime makes the account name new on each run, so the back end has not met it before.
        System.setProperty("google.account", "alice" + System.nanoTime());
        activity.Login("7");
        settle();
        tap("I agree");
        tap("GOOGLE");
        settle();
        JSONObject alice = new JSONObject(lastReply());
        assertEquals("GOOGLE", alice.getString("source"));
        BackEnd.Request init = lastInit();
        assertEquals("GOOGLE", init.fields.get("platform"));
        // The sign-in's access token names the account, which ties the init to the property.
        assertTrue(init.fields.get("accessToken").contains("alice"));

        System.setProperty("google.account", "bob" + System.nanoTime());
        activity.ChangeAcc("7");
        settle();
        tap("GOOGLE");
        settle();
        JSONObject bob = new JSONObject(lastReply());
        assertNotEquals(alice.getString("uid"), bob.getString("uid"));
        // A different account gives a different platform user id in the init and a different SDK
        // uid.
        assertNotEquals(init.fields.get("puserId"), lastInit().fields.get("puserId"));

        // With no account property the Google sign-in does not complete, and the plugin replies
        // with an empty string.
        System.clearProperty("google.account");
        activity.ChangeAcc("7");
        settle();
        tap("GOOGLE");
        settle();
        assertEquals("", lastReply());
    }

    @Test
    public void logoutClearsTheSessionAndClearLoginCacheBringsBackTheForm() throws Exception {
        logInAsGuest();
        activity.Logout();
        assertFalse(WASdkProperties.getInstance().isLogin());
        // Logout also wipes the stored token from the login preferences.
        assertEquals("", activity.getSharedPreferences("wa_sdk_login_config", 0).getString("wa_sdk_login_wa_token", ""));

        // Without the cached way, Login shows the form instead of answering at once, so the reply
        // count does not change.
        activity.ClearLoginCache();
        int replies = replies();
        activity.Login("7");
        settle();
        assertTrue(formShown());
        assertEquals(replies, replies());
    }

    @Test
    public void theUserProxyLogsInWithWingaAndGoogleAndGivesTheGoogleAccountUntilLogout() throws Exception {
        // The proxy's WINGA login needs no form here and answers as platform GUEST.
        WAUserProxy.login(activity, "WINGA", callback, null);
        settle();
        assertEquals("GUEST", ((WALoginResult) answers.get(0)).getPlatform());

        String carol = "carol" + System.nanoTime();
        System.setProperty("google.account", carol);
        WAUserProxy.login(activity, "GOOGLE", callback, null);
        settle();
        assertEquals("GOOGLE", ((WALoginResult) answers.get(1)).getPlatform());
        // No settle() is needed: the asserts read the answer straight after the call, so
        // getAccountInfo answers before it returns.
        WAUserProxy.getAccountInfo(activity, "GOOGLE", callback);
        assertEquals(carol, ((WAUser) answers.get(2)).getName());

        WAUserProxy.logout();
        assertFalse(WASdkProperties.getInstance().isLogin());
        WAUserProxy.getAccountInfo(activity, "GOOGLE", callback);
        // After logout the same call answers with the error code 400.
        assertEquals(400, answers.get(3));
    }

    @Test
    public void aPolicyOnceRefusedThatIsNoLongerServedLeavesTheFormLoggingIn() throws Exception {
        // The privacy URL is no longer served, and the stored policy is empty and not agreed, so
        // GUEST is tapped with no agreement and must still log in.
        backEnd.clientParameters.remove("privacyUrl");
        activity.getSharedPreferences("wa_sdk_config", 0).edit().putString("online_privacy_and_cookie_policy", "")
                .putBoolean("agree_privacy_and_cookie_policy_time", false).commit();
        activity.Login("7");
        settle();
        tap("GUEST");
        settle();
        assertTrue(WASdkProperties.getInstance().isLogin());
    }

    @Test
    public void theBackEndsRefusalReachesThePlugin() throws Exception {
        logInAsGuest();
        // The back end now refuses the cached token, so the automatic Login fails and the plugin
        // replies with an empty string.
        backEnd.expireTokens();
        activity.Login("7");
        settle();
        assertEquals("", lastReply());
        boolean refused = false;
        // Any entry may hold the error, so every WINGSDK log line is checked for the refusal code
        // 4014.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WINGSDK")) {
            refused |= item.msg.equals("User Login Error. 4014");
        }
        assertTrue(refused);
    }
}
