/*
 * Drives the SDK's CN user screens through loginUI, tapping and typing on whichever activity is on
 * top and letting background work settle before checking three things: what the callback answered,
 * which toast showed and which requests the back end received. Each test starts the plugin's
 * activity afresh, and answers collects every callback outcome in order, so tests read the last
 * one or compare the whole list. The helpers register and signIn walk the chain of screens, from
 * the login ways to the account login and on to registering or entering a password. Mobiles come
 * from the clock so that registrations stay apart, and backEnd.loginRna, which some tests raise to
 * bring up the real-name auth screen, goes back to 0 after each test.
 */
package com.welneza.robottacticsWINGSDKPlugin;

import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.backEnd;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.settle;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.tap;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.top;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.cn.CNUserDialogActivity;
import com.wa.sdk.wa.user.cn.WASdkCNUser;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class CNLoginTest {

    /**
     * The plugin's activity from PluginExample.start; it hosts loginUI and supplies the strings
     * that toasts and texts are compared with.
     */
    private WINGSDKNativeActivity activity;
    /** What the callback of loginUI answered: a WALoginResult, "cancel", or the error code. */
    private final List<Object> answers = new ArrayList<>();
    /**
     * onError stores only the code, as an Integer, so a test can compare it directly, as in
     * assertEquals(400, answerTo(...)).
     */
    private final WACallback<WALoginResult> callback = new WACallback<WALoginResult>() {
        public void onSuccess(int code, String message, WALoginResult data) { answers.add(data); }
        public void onCancel() { answers.add("cancel"); }
        public void onError(int code, String message, WALoginResult data, Throwable err) { answers.add(code); }
    };

    @Before
    public void start() throws InterruptedException {
        activity = PluginExample.start();
        // Settling here lets the start-up requests finish first, so a count of backEnd.received()
        // taken at the start of a test excludes them.
        settle();
    }

    @After
    public void restore() {
        // BackEndApplication makes the back end only while it is null, so the same one serves
        // every test and a loginRna set by one test would otherwise carry into the next.
        backEnd.loginRna = 0;
    }

    /** A mobile number that no test has used. */
    private static String newMobile() {
        // The remainder has at most nine digits and is zero-padded, so the result is always eleven
        // characters beginning with 13; for example, a remainder of 42 gives 13000000042.
        return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    private void loginUI() throws InterruptedException {
        // Settling lets the first screen appear, so top() reads the login ways.
        WASdkCNUser.getInstance().loginUI(activity, true, null, callback);
        settle();
    }

    private Object lastAnswer() {
        // This throws when nothing has answered yet, so callers use it only after a flow that ends
        // in a callback.
        return answers.get(answers.size() - 1);
    }

    private String toast() {
        // Only the newest toast is read, so each check comes right after the tap that raised it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the clock run, a second at a time, until the condition holds (for a minute at most). */
    private static void passTimeUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            // This advances Robolectric's clock by a second so that delayed posts such as
            // countdown ticks run; settle then lets the work they start finish, so each round also
            // takes at least a second of real time.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            settle();
        }
    }

    private static boolean shown(int id) {
        View view = top().findViewById(id);
        // A matching id counts only on a CNUserDialogActivity, and isShown also requires every
        // ancestor to be visible, so a view on a hidden screen of that activity does not count.
        return top() instanceof CNUserDialogActivity && view != null && view.isShown();
    }

    /** Asserts that each of these fields is shown with a hint. */
    private static void assertHinted(int... fields) {
        ShadowLooper.idleMainLooper(); // shows the screen that the last tap opened
        for (int id : fields) {
            assertTrue(shown(id));
            // The cast fails for any id that is not an EditText, so only input fields are passed
            // here.
            assertFalse(TextUtils.isEmpty(((EditText) top().findViewById(id)).getHint()));
        }
    }

    /** Registers the mobile with the password from the login ways, through the account login. */
    private void register(String mobile, String password) throws InterruptedException {
        loginUI();
        tap("Login");
        // The register screen is opened from the account login, not from the login ways.
        tap("btn_login_register");
        assertHinted(R.id.et_register_mobile, R.id.et_register_verification_code, R.id.et_register_pwd);
        type("et_register_mobile", mobile);
        // Settling after asking for the code lets that request reach the back end before the code
        // is typed.
        tap("btn_register_get_verification_code");
        settle();
        type("et_register_verification_code", "SMS");
        type("et_register_pwd", password);
        tap("btn_register_submit");
        // This settle lets the login answer reach the callback or, when loginRna is raised, lets
        // the real-name auth screen appear for the caller to check.
        settle();
    }

    private void signIn(String mobile, String password) throws InterruptedException {
        loginUI();
        tap("Login");
        assertHinted(R.id.et_login_user_name, R.id.et_login_pwd);
        type("et_login_user_name", mobile);
        type("et_login_pwd", password);
        tap("btn_login_submit");
        settle();
    }

    @Test
    public void aGuestLogsInFromTheLoginWaysAndTheWelcomeClosesByItself() throws Exception {
        loginUI();
        ListView ways = top().findViewById(R.id.lv_login_way);
        List<String> platforms = new ArrayList<>();
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            platforms.add(((WASdkLoginType) ways.getAdapter().getItem(i)).getPlatform());
        }
        // Comparing sets ignores the order of the list and any repeated entry.
        assertEquals(Set.of("GUEST", "ACCOUNT"), new HashSet<>(platforms));

        tap("Guest");
        settle();
        // The guest has no mobile: the tips count down, then the login ends.
        assertTrue(shown(R.id.tv_bind_mobile_time_count));
        // The countdown runs on the clock, so time is advanced until the callback answers instead
        // of waiting in real time.
        passTimeUntil(() -> !answers.isEmpty());
        WALoginResult result = (WALoginResult) answers.get(0);
        assertEquals("GUEST", result.getPlatform());
        List<BackEnd.Request> inits = backEnd.received("/v8/init.do");
        // Start-up also sends init, so only the latest init request reflects the guest login.
        assertEquals("GUEST", inits.get(inits.size() - 1).fields.get("platform"));

        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.wa_sdk_welecome_back, result.getUserId()),
                ((TextView) welcome.findViewById(R.id.tv_login_success_message)).getText().toString());
        assertTrue(welcome.isShowing());
        // The welcome dialog closes itself after a delay, which only advancing the clock brings
        // about.
        passTimeUntil(() -> !welcome.isShowing());
        assertFalse(welcome.isShowing());
    }

    @Test
    public void aMobileRegistersWithItsTextedCodeAndThenLogsInWithItsPassword() throws Exception {
        String mobile = newMobile();
        register(mobile, "abc123");
        WALoginResult registered = (WALoginResult) lastAnswer();
        assertTrue(registered.isBindMobile());

        signIn(mobile, "abc123");
        WALoginResult signedIn = (WALoginResult) lastAnswer();
        assertEquals(registered.getUserId(), signedIn.getUserId());
        // The same user gets a new token for each sign-in.
        assertNotEquals(registered.getToken(), signedIn.getToken());
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheScreenAndEmptyFieldsAreRefusedWithoutARequest() throws Exception {
        String mobile = newMobile();
        register(mobile, "abc123");
        // Taking the size here shows that the refused sign-in adds no answer.
        int answered = answers.size();

        signIn(mobile, "abc124");
        assertEquals(activity.getString(R.string.wa_sdk_login_faild), toast());
        assertTrue(shown(R.id.btn_login_submit));
        assertEquals(answered, answers.size());

        int requests = backEnd.received("/v1/sign_in.do").size();
        // A single space is refused as an empty user name.
        type("et_login_user_name", " ");
        tap("btn_login_submit");
        assertEquals(activity.getString(R.string.wa_sdk_user_name_is_empty), toast());
        type("et_login_user_name", mobile);
        type("et_login_pwd", "");
        tap("btn_login_submit");
        assertEquals(activity.getString(R.string.wa_sdk_password_is_empty), toast());
        // Settling before counting gives any request these taps sent time to arrive, so an
        // unchanged count means none was sent.
        settle();
        assertEquals(requests, backEnd.received("/v1/sign_in.do").size());
    }

    @Test
    public void aForgottenPasswordIsSetAnewWithATextedCodeAndTwoSameEntries() throws Exception {
        String mobile = newMobile();
        register(mobile, "abc123");

        loginUI();
        tap("Login");
        tap("btn_login_update_pwd");
        assertHinted(R.id.et_find_or_update_pwd_mobile, R.id.et_find_or_update_pwd_verification_code);
        type("et_find_or_update_pwd_mobile", mobile);
        tap("btn_find_or_update_pwd_get_verification_code");
        settle();
        type("et_find_or_update_pwd_verification_code", "SMS");
        tap("btn_find_or_update_pwd_next");
        settle();
        // The count is taken just before the differing entries, so only a request sent by them
        // would change it.
        int updates = backEnd.received("/v1/update_pwd.do").size();
        assertHinted(R.id.et_set_pwd_new, R.id.et_set_pwd_confirm);
        type("et_set_pwd_new", "xyz789");
        type("et_set_pwd_confirm", "xyz788");
        tap("btn_set_pwd_submit");
        assertEquals(activity.getString(R.string.wa_sdk_password_is_diff), toast());
        settle();
        assertEquals(updates, backEnd.received("/v1/update_pwd.do").size());
        type("et_set_pwd_confirm", "xyz789");
        tap("btn_set_pwd_submit");
        settle();
        String userId = ((WALoginResult) lastAnswer()).getUserId();

        signIn(mobile, "xyz789");
        assertEquals(userId, ((WALoginResult) lastAnswer()).getUserId());
        signIn(mobile, "abc123");
        // After the reset, the old password is refused.
        assertEquals(activity.getString(R.string.wa_sdk_login_faild), toast());
    }

    @Test
    public void aGuestWithoutAMobileBindsOneFromTheTipsAndThenSignsInWithIt() throws Exception {
        loginUI();
        tap("Guest");
        settle();
        // The bind link sits on the tips screen that a guest without a mobile sees.
        tap("tv_bind_mobile_do_bind");
        assertHinted(R.id.et_bind_mobile_user_name, R.id.et_bind_mobile_verification_code, R.id.et_bind_mobile_pwd);
        String mobile = newMobile();
        type("et_bind_mobile_user_name", mobile);
        tap("btn_bind_mobile_get_verification_code");
        settle();
        type("et_bind_mobile_verification_code", "SMS");
        type("et_bind_mobile_pwd", "abc123");
        tap("btn_bind_mobile_confirm");
        settle();
        WALoginResult guest = (WALoginResult) lastAnswer();
        // Binding ends the login with the guest's result, not a mobile one.
        assertEquals("GUEST", guest.getPlatform());

        loginUI();
        tap("Guest");
        settle();
        // A later guest login now reports the bound mobile, and signing in with that mobile
        // reaches the same user.
        assertTrue(((WALoginResult) lastAnswer()).isBindMobile());
        signIn(mobile, "abc123");
        assertEquals(guest.getUserId(), ((WALoginResult) lastAnswer()).getUserId());
    }

    @Test
    public void aRequiredRealNameAuthShowsItsErrorScreenForABadIdCardAndPassesAGoodOne() throws Exception {
        backEnd.loginRna = 2;
        String mobile = newMobile();
        register(mobile, "abc123");
        assertTrue(shown(R.id.btn_real_name_auth_submit_auth));
        // With loginRna at 2 the auth screen offers no next-time button.
        assertFalse(shown(R.id.btn_real_name_auth_next_time));
        assertHinted(R.id.et_real_name_auth_id_no, R.id.et_real_name_auth_id_name);

        // The back end refuses this id number and accepts the later one, which differs only in its
        // last character.
        type("et_real_name_auth_id_no", "110105194912310021");
        type("et_real_name_auth_id_name", "Zhang San");
        tap("btn_real_name_auth_submit_auth");
        settle();
        assertTrue(shown(R.id.btn_real_name_auth_error_confirm));
        tap("btn_real_name_auth_error_confirm");
        settle();
        type("et_real_name_auth_id_no", "11010519491231002X");
        tap("btn_real_name_auth_submit_auth");
        settle();
        assertTrue(lastAnswer() instanceof WALoginResult);

        signIn(mobile, "abc123");
        assertEquals(0, ((WALoginResult) lastAnswer()).getLoginRna());
    }

    @Test
    public void leavingTheRealNameAuthWhileItsRequestRunsCancelsIt() throws Exception {
        backEnd.loginRna = 2;
        register(newMobile(), "abc123");
        type("et_real_name_auth_id_no", "11010519491231002X");
        type("et_real_name_auth_id_name", "Zhang San");
        tap("btn_real_name_auth_submit_auth");
        // The screen is kept before back is pressed because top() may no longer return it
        // afterwards.
        Activity screen = top();
        screen.onBackPressed(); // before the request is answered
        // Destroying the screen ends its lifecycle before the request is answered; the single
        // cancel checked below shows that the late reply adds no result.
        PluginExample.destroy(screen);
        settle();
        assertEquals(List.of("cancel"), answers);
    }

    @Test
    public void backOnTheLoginWaysCancels() throws Exception {
        loginUI();
        tap("ibtn_cn_user_titlebar_back");
        settle();
        assertEquals(List.of("cancel"), answers);
    }

    @Test
    public void theMobileCodeAndPasswordAreCheckedBeforeARequest() throws Exception {
        // Counting before loginUI covers every request of the flow; only paths under /v1/ are
        // forbidden, so other calls such as init may still happen.
        int requests = backEnd.received().size();
        loginUI();
        tap("Login");
        tap("btn_login_register");
        tap("btn_register_get_verification_code");
        assertEquals(activity.getString(R.string.wa_sdk_mobile_is_empty), toast());
        // A ten-digit number is refused before any code is asked for.
        type("et_register_mobile", "2380013800");
        tap("btn_register_get_verification_code");
        assertEquals(activity.getString(R.string.wa_sdk_please_enter_right_phone), toast());
        type("et_register_mobile", newMobile());
        tap("btn_register_submit");
        assertEquals(activity.getString(R.string.wa_sdk_validate_code_is_empty), toast());
        type("et_register_verification_code", "123456");
        // This password is refused on the screen, as the toast below shows.
        type("et_register_pwd", "abcdefg");
        tap("btn_register_submit");
        assertEquals(activity.getString(R.string.wa_sdk_please_enter_right_psw), toast());
        settle();
        for (BackEnd.Request request : backEnd.received().subList(requests, backEnd.received().size())) {
            assertFalse(request.path.startsWith("/v1/"));
        }
    }

    @Test
    public void theRegisterAndBindMobileTogglesShowAndHideThePassword() throws Exception {
        loginUI();
        tap("Login");
        tap("btn_login_register");
        ShadowLooper.idleMainLooper();
        EditText password = top().findViewById(R.id.et_register_pwd);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap("tbtn_register_pwd_visibility");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap("tbtn_register_pwd_visibility");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        tap("ibtn_cn_user_titlebar_back");
        tap("ibtn_cn_user_titlebar_back");
        // Three backs leave the register screen, the account login and then the login ways, so the
        // first loginUI has ended before the next one starts.
        tap("ibtn_cn_user_titlebar_back");
        settle();
        loginUI();
        tap("Guest");
        settle();
        tap("tv_bind_mobile_do_bind");
        ShadowLooper.idleMainLooper();
        password = top().findViewById(R.id.et_bind_mobile_pwd);
        tap("tbtn_bind_mobile_pwd_visibility");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap("tbtn_bind_mobile_pwd_visibility");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** The CN screen finishes with the code and data; loginUI's callback gets what WASdkCNUser maps them to. */
    private Object answerTo(int resultCode, Intent data) throws InterruptedException {
        loginUI();
        Activity screen = top();
        // The result is set directly on the CN screen, skipping its forms, so only WASdkCNUser's
        // mapping of code and data is tested.
        screen.setResult(resultCode, data);
        screen.finish();
        settle();
        return lastAnswer();
    }

    @Test
    public void theScreensResultCodesAreMappedToTheCallback() throws Exception {
        WALoginResult result = new WALoginResult("100", "token", "", "", "WINGA");
        // RESULT_OK and code 2 both hand back the result carried in the extra.
        assertEquals("100", ((WALoginResult) answerTo(Activity.RESULT_OK,
                new Intent().putExtra("extra_login_result_data", result))).getUserId());
        assertEquals("100", ((WALoginResult) answerTo(2,
                new Intent().putExtra("extra_login_result_data", result))).getUserId());
        // RESULT_OK without data gives error 400.
        assertEquals(400, answerTo(Activity.RESULT_OK, null));
        assertEquals("cancel", answerTo(Activity.RESULT_CANCELED, null));
        result.setCode(4033);
        // With RESULT_FIRST_USER the error code is taken from the result's own code, here 4033,
        // and is 400 when no data comes.
        assertEquals(4033, answerTo(Activity.RESULT_FIRST_USER,
                new Intent().putExtra("extra_login_result_data", result)));
        assertEquals(400, answerTo(Activity.RESULT_FIRST_USER, null));
    }

    @Test
    public void anAskedRealNameAuthCanWaitTillNextTimeAndARequiredOneCantBeLeftByBack() throws Exception {
        // With loginRna at 1 the auth screen can be put off, and the login ends with loginRna
        // still 1.
        backEnd.loginRna = 1;
        register(newMobile(), "abc123");
        assertTrue(shown(R.id.btn_real_name_auth_next_time));
        tap("btn_real_name_auth_next_time");
        settle();
        assertEquals(1, ((WALoginResult) lastAnswer()).getLoginRna());

        register(newMobile(), "abc123");
        tap("ibtn_cn_user_titlebar_back");
        settle();
        // Back on an optional auth screen also completes the login rather than cancelling it.
        assertEquals(1, ((WALoginResult) lastAnswer()).getLoginRna());

        backEnd.loginRna = 2;
        register(newMobile(), "abc123");
        tap("ibtn_cn_user_titlebar_back");
        settle();
        // With loginRna at 2, back on the auth screen cancels the whole login.
        assertEquals("cancel", lastAnswer());
    }
}
