/*
 * Tests account handling through two routes: tapping the plugin's account screens with
 * PluginExample helpers, and calling the user proxy and managers directly. The setup starts the
 * plugin, logs in to server 7 as the device's guest after agreeing, and keeps that user ID as uid.
 * Every callback appends to the shared answers list: the data on success, "cancel" on cancel, the
 * error code on error, and the platform name on onBindingAccount, so a test reads results by
 * position or by contains. Tests that use the GOOGLE platform set the google.account system
 * property with a nanoTime suffix first. The teardown clears it and restores the client
 * parameters, bindDisabled and the back end's availability.
 */
package com.welneza.robottacticsWINGSDKPlugin;

import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.backEnd;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.settle;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WAUserCenterResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.WAAccountManager;
import com.wa.sdk.wa.user.WASdkUserCenterNotice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private WINGSDKNativeActivity activity;
    private String uid;
    private final List<Object> answers = new ArrayList<>();

    /**
     * Raw so that one instance can be passed to calls whose results have different types, such as
     * WAAccountResult or a new account.
     */
    @SuppressWarnings("rawtypes")
    private final WACallback answer = new WACallback() {
        public void onSuccess(int code, String message, Object data) { answers.add(data); }
        public void onCancel() { answers.add("cancel"); }
        public void onError(int code, String message, Object data, Throwable err) { answers.add(code); }
    };
    private final WABindCallback bindAnswer = new WABindCallback() {
        public void onSuccess(int code, String message, WABindResult data) { answers.add(data); }
        public void onCancel() { answers.add("cancel"); }
        public void onError(int code, String message, WABindResult data, Throwable err) { answers.add(code); }
        // Adds nothing, so a login request during a bind doesn't shift the positions tests read in
        // answers.
        public void onLoginAccount(String platform) { }
        public void onBindingAccount(String platform, String scenes) { answers.add(platform); }
    };

    /** Logged in as this device's guest. */
    @Before
    public void logIn() throws Exception {
        activity = PluginExample.start();
        settle();
        activity.Login("7");
        settle();
        tap("I agree");
        tap("GUEST");
        settle();
        uid = WASdkProperties.getInstance().getUserId();
    }

    @After
    public void restore() {
        System.clearProperty("google.account");
        backEnd.clientParameters.put("enableBindAccount", 1);
        backEnd.clientParameters.put("enableUnbindAccount", 1);
        backEnd.bindDisabled = false;
        backEnd.setAvailable(true);
    }

    /**
     * Takes the first element of each account array the back end returns, the platform name.
     */
    private static List<String> platforms(List<String[]> accounts) {
        List<String> platforms = new ArrayList<>();
        for (String[] account : accounts) {
            platforms.add(account[0]);
        }
        return platforms;
    }

    /** The button of the account screen's row for the platform. */
    private static Button rowButton(String platform) {
        // Finds the account list on the top screen and picks the row whose label starts with the
        // platform; it throws if no row matches.
        android.view.ViewGroup list = PluginExample.top().findViewById(R.id.wa_sdk_lv_account_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.wa_sdk_tv_item_bind_account_label);
            if (label.getText().toString().startsWith(platform)) {
                return list.getChildAt(i).findViewById(R.id.wa_sdk_btn_facebook_bind);
            }
        }
        throw new AssertionError("No row for " + platform);
    }

    private static String lastUnity(String method) {
        return WINGSDKNativeActivityTest.lastReply(method);
    }

    @Test
    public void theAccountScreenBindsAndUnbindsGoogle() throws Exception {
        System.setProperty("google.account", "alice" + System.nanoTime());
        activity.AccountManagement();
        settle();
        tap("GOOGLE Bind");
        settle();
        // The back end's list for uid now has the guest followed by the newly bound GOOGLE
        // account.
        assertEquals(List.of("GUEST", "GOOGLE"), platforms(backEnd.accountsOf(uid)));
        assertEquals(activity.getString(R.string.wa_sdk_bind_account_success), ShadowToast.getTextOfLatestToast());

        tap("GOOGLE Unbind");
        // Confirming the warning is needed before the unbind goes ahead.
        tap("OK"); // the warning that the device's guest is the last account left
        settle();
        assertEquals(List.of("GUEST"), platforms(backEnd.accountsOf(uid)));
        assertEquals(activity.getString(R.string.wa_sdk_unbind_account_success), ShadowToast.getTextOfLatestToast());
        tap("GOOGLE Bind");
    }

    @Test
    public void aGoogleAccountOfAnotherUserIsRefusedAndTheLastAccountStays() throws Exception {
        System.setProperty("google.account", "bob" + System.nanoTime());
        // ChangeAcc with GOOGLE logs in as another user, whose ID must differ from the guest's.
        activity.ChangeAcc("7");
        settle();
        tap("GOOGLE");
        settle();
        String bob = WASdkProperties.getInstance().getUserId();
        assertNotEquals(uid, bob);

        // bob's only account is Google: it can't be unbound.
        activity.AccountManagement();
        settle();
        tap("GOOGLE Unbind");
        assertEquals(activity.getString(R.string.wa_sdk_error_not_allow_unbind),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wa_sdk_tv_custom_dialog_message)).getText().toString());
        tap("OK");
        settle();
        assertEquals(List.of("GOOGLE"), platforms(backEnd.accountsOf(bob)));

        // The device's guest can't take bob's Google account.
        WAUserProxy.switchAccount(activity, "WINGA", answer);
        settle();
        assertEquals(uid, WASdkProperties.getInstance().getUserId());
        WAUserProxy.bindingAccount(activity, "GOOGLE", "", bindAnswer);
        settle();
        // The refusal arrives at the bind callback as error code 4018, and the guest's accounts
        // stay unchanged.
        assertTrue(answers.contains(4018));
        assertEquals(List.of("GUEST"), platforms(backEnd.accountsOf(uid)));
    }

    @Test
    public void aNewAccountFromTheScreenReachesThePluginAndTheNextLogin() throws Exception {
        activity.AccountManagement();
        settle();
        tap(activity.getString(R.string.wa_sdk_create_account));
        tap("OK");
        settle();
        // Creating an account from the screen sends "1" to the plugin's change-account handler.
        assertEquals("1", lastUnity("HandleWINGAccountManagementChangeAcct"));
        String created = WASdkProperties.getInstance().getUserId();
        assertNotEquals(uid, created);

        activity.Login("7");
        settle();
        tap("GUEST");
        settle();
        // A later guest login answers the plugin with the newly created user's ID, not the
        // original uid.
        assertEquals(created, new JSONObject(lastUnity("HandleWINGLoginReply")).getString("uid"));
    }

    @Test
    public void switchingFromTheScreenLogsInWithTheChosenWay() throws Exception {
        System.setProperty("google.account", "carol" + System.nanoTime());
        activity.AccountManagement();
        settle();
        tap(activity.getString(R.string.wa_sdk_switch_account));
        settle();
        tap("GOOGLE");
        settle();
        assertEquals("1", lastUnity("HandleWINGAccountManagementChangeAcct"));
        // Reads the platform field of the newest /v8/init.do request, which is the login the
        // switch made.
        assertEquals("GOOGLE", backEnd.received("/v8/init.do").get(backEnd.received("/v8/init.do").size() - 1).fields.get("platform"));
        assertNotEquals(uid, WASdkProperties.getInstance().getUserId());
    }

    @Test
    public void theUserProxyQueriesBindsUnbindsCreatesAndSwitches() throws Exception {
        System.setProperty("google.account", "dave" + System.nanoTime());
        WAUserProxy.bindingAccount(activity, "GOOGLE", "", bindAnswer);
        settle();
        assertEquals("GOOGLE", answers.get(0)); // onBindingAccount names the platform
        WAUserProxy.queryBoundAccount(answer);
        settle();
        // Position 2 is the query result: the bind added the platform name (0) and then its result
        // (1).
        List<WAAccount> bound = ((WAAccountResult) answers.get(2)).getAccounts();
        assertEquals(1, bound.size()); // the guest is filtered out
        // The unbind uses the platform user ID from the query result.
        WAUserProxy.unBindAccount("GOOGLE", bound.get(0).getPlatformUserId(), answer);
        settle();
        assertEquals(List.of("GUEST"), platforms(backEnd.accountsOf(uid)));

        WAUserProxy.createNewAccount(answer);
        settle();
        String created = WASdkProperties.getInstance().getUserId();
        assertNotEquals(uid, created);
        // After createNewAccount, switching to GOOGLE moves to yet another user.
        WAUserProxy.switchAccount(activity, "GOOGLE", answer);
        settle();
        assertNotEquals(created, WASdkProperties.getInstance().getUserId());
    }

    @Test
    public void theBoundListTurnsTheGuestIntoWingaAndFiltersItOnRequest() throws Exception {
        // Both queries are made before one settle, so answers holds the unfiltered result at 0 and
        // the filtered one at 1.
        WAAccountManager.getInstance().queryBoundAccount(false, answer);
        WAAccountManager.getInstance().queryBoundAccount(true, answer);
        settle();
        List<WAAccount> all = ((WAAccountResult) answers.get(0)).getAccounts();
        assertEquals(1, all.size());
        assertEquals("WINGA", all.get(0).getPlatform());
        // The guest shows up as a WINGA account whose platform user ID is the saved client ID.
        assertEquals(activity.getSharedPreferences("wa_sdk_config", 0).getString("wa_sdk_client_id", ""),
                all.get(0).getPlatformUserId());
        assertTrue(((WAAccountResult) answers.get(1)).getAccounts().isEmpty());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        WAUserProxy.createNewAccount(answer); // logged in as WINGA: a bind goes straight to binding.do
        settle();
        // The bind is made with expired tokens, and the GOOGLE account still ends up bound to the
        // current user.
        backEnd.expireTokens();
        System.setProperty("google.account", "erin" + System.nanoTime());
        WAUserProxy.bindingAccount(activity, "GOOGLE", "", bindAnswer);
        settle();
        assertEquals(List.of("GUEST", "GOOGLE"), platforms(backEnd.accountsOf(WASdkProperties.getInstance().getUserId())));

        // The query made after a second expiry also succeeds; its result is the last answer and
        // holds one account.
        backEnd.expireTokens();
        WAUserProxy.queryBoundAccount(answer);
        settle();
        assertEquals(1, ((WAAccountResult) answers.get(answers.size() - 1)).getAccounts().size());
    }

    @Test
    public void bindAndUnbindRefusalsReachTheCallback() throws Exception {
        backEnd.bindDisabled = true;
        System.setProperty("google.account", "frank" + System.nanoTime());
        WAUserProxy.bindingAccount(activity, "GOOGLE", "", bindAnswer);
        settle();
        // A bind refused by the back end arrives as 4048, and an unbind for the unknown ID "1" as
        // -210.
        assertTrue(answers.contains(4048));
        WAUserProxy.unBindAccount("GOOGLE", "1", answer);
        settle();
        assertTrue(answers.contains(-210));
    }

    @Test
    public void aRowsButtonIsEnabledAsTheClientParametersAllowAfterBindAndUnbind() throws Exception {
        System.setProperty("google.account", "gina" + System.nanoTime());
        // A fresh start is made after each parameter change, before the screen is opened.
        backEnd.clientParameters.put("enableUnbindAccount", 0);
        PluginExample.start().AccountManagement();
        settle();
        tap("GOOGLE Bind");
        settle();
        // After binding, the row shows the unbind label but is disabled while enableUnbindAccount
        // is 0.
        assertEquals(activity.getString(R.string.wa_sdk_unbind), rowButton("GOOGLE").getText().toString());
        assertFalse(rowButton("GOOGLE").isEnabled());

        backEnd.clientParameters.put("enableUnbindAccount", 1);
        backEnd.clientParameters.put("enableBindAccount", 0);
        PluginExample.start().AccountManagement();
        settle();
        tap("GOOGLE Unbind");
        tap("OK");
        settle();
        // After unbinding, the row shows the bind label and is disabled while enableBindAccount is
        // 0.
        assertEquals(activity.getString(R.string.wa_sdk_bind), rowButton("GOOGLE").getText().toString());
        assertFalse(rowButton("GOOGLE").isEnabled());
    }

    @Test
    public void theUserCenterNoticeGivesTheUserNameAndPasswordAndCopiesThem() throws Exception {
        WASdkUserCenterNotice.getInstance().getUserCenterNoticeData(new WACallback<WAUserCenterResult>() {
            public void onSuccess(int code, String message, WAUserCenterResult data) { answers.add(data); }
            public void onCancel() { }
            public void onError(int code, String message, WAUserCenterResult data, Throwable err) { answers.add(code); }
        });
        settle();
        WAUserCenterResult result = (WAUserCenterResult) answers.get(0);
        // The password in the notice data matches the initial password the back end holds for uid.
        assertEquals(backEnd.initialPassword(uid), result.getPassword());

        WASdkUserCenterNotice.getInstance().showUserCenterNoticeUI(activity, null);
        settle();
        // The copy buttons are tapped by their view names, and each tap replaces the clipboard's
        // first item, first with the password and then with the user name.
        tap("btn_copy_password");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(result.getPassword(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap("btn_copy_username");
        assertEquals(result.getUserName(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aUserCenterNoticeThatCannotLoadClosesAndAnswersOnlyItsError() throws Exception {
        backEnd.setAvailable(false);
        WASdkUserCenterNotice.getInstance().showUserCenterNoticeUI(activity, answer);
        settle();
        BackEndApplication.waitUntil(() -> !answers.isEmpty());
        // With the back end down, the notice dialog is closed, and the only answer is one Integer
        // error code.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, answers.size());
        assertTrue(answers.get(0) instanceof Integer);
    }
}
