/*
 * Tests the Google game-services path of WASocialProxy under Robolectric: sign-in and sign-out,
 * unlocking, stepping, revealing and loading achievements, and showing the achievements screen.
 * Each test calls the proxy with the platform "GOOGLE" and one shared callback that appends every
 * answer to a list, so assertions read the last answer or a slice of that list. System properties
 * choose the achievement set before each test and the account at sign-in, and both are cleared
 * after each test. The tests read the three achievements by index in the order the property lists
 * them: index 0 standard, 1 incremental with a total of 10, and 2 hidden.
 */
package com.wa.sdk.gg.social;

import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AchievementsActivity;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.social.model.WAAchievement;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.welneza.robottacticsWINGSDKPlugin.PluginExample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WAGGSocialTest {

    private Activity activity;
    /**
     * Holds answers in call order: the data on success, the string "cancel" on cancel, and the
     * error code on error, so an entry's type shows which callback fired.
     */
    private final List<Object> answers = new ArrayList<>();
    private final WACallback<Object> callback = new WACallback<Object>() {
        public void onSuccess(int code, String message, Object data) { answers.add(data); }
        public void onCancel() { answers.add("cancel"); }
        public void onError(int code, String message, Object data, Throwable err) { answers.add(code); }
    };

    @Before
    public void start() {
        // Per the assertions below, a bare id is a standard achievement, "/10" makes it
        // incremental with ten total steps, and "/hidden" makes it start hidden; the property is
        // set before the activity starts.
        System.setProperty("google.achievements", "first_win,kill_ten/10,secret/hidden");
        activity = PluginExample.start();
    }

    @After
    public void signOutOfGoogle() {
        // aCancelledSignInAnswersCancel signs in with no account property set, so an account left
        // over from another test would break it.
        System.clearProperty("google.account");
        System.clearProperty("google.achievements");
    }

    /**
     * Throws IndexOutOfBoundsException if no answer has been recorded yet.
     */
    private Object last() {
        return answers.get(answers.size() - 1);
    }

    private void signIn(String account) throws InterruptedException {
        // The account must be set before signInGame; with none set, the sign-in answers cancel
        // instead of a player.
        System.setProperty("google.account", account);
        WASocialProxy.signInGame(activity, "GOOGLE", callback);
        settle();
    }

    /**
     * Reads last() right after the call with no settle, and casts without a check: if the load
     * answered an error, last() is an Integer and the cast throws ClassCastException.
     */
    private List<WAAchievement> load() {
        WASocialProxy.loadAchievements(activity, "GOOGLE", true, callback);
        return ((WALoadAchievementResult) last()).getAchievements();
    }

    @Test
    public void signInGameShowsTheSignInScreenAndGivesThePlayer() throws Exception {
        assertFalse(WASocialProxy.isGameSignedIn(activity, "GOOGLE"));
        signIn("alice");
        WAPlayer player = (WAPlayer) last();
        assertEquals("alice", player.getDisplayName());
        assertEquals("GOOGLE", player.getPlatform());
        assertTrue(WASocialProxy.isGameSignedIn(activity, "GOOGLE"));
    }

    @Test
    public void aCancelledSignInAnswersCancel() throws Exception {
        // No account property is set here, which is what makes the sign-in end in cancel.
        WASocialProxy.signInGame(activity, "GOOGLE", callback);
        settle();
        assertEquals(List.of("cancel"), answers);
        assertFalse(WASocialProxy.isGameSignedIn(activity, "GOOGLE"));
    }

    @Test
    public void unlocksAndStepsShowInTheNextLoadMappedIntoWAAchievements() throws Exception {
        signIn("alice");
        WASocialProxy.unlockAchievement(activity, "GOOGLE", "first_win", callback);
        WASocialProxy.increaseAchievement(activity, "GOOGLE", "kill_ten", 4, callback);
        // The steps add up: 4 then 3 give 7 of 10.
        WASocialProxy.increaseAchievement(activity, "GOOGLE", "kill_ten", 3, callback);
        // Setting the steps to 6 after reaching 7 does not lower the count, so the load below
        // still shows 7.
        WASocialProxy.setStepsAchievement(activity, "GOOGLE", "kill_ten", 6, callback);
        List<WAAchievement> achievements = load();
        assertEquals(WAAchievement.TYPE_STANDARD, achievements.get(0).getType());
        assertEquals(WAAchievement.STATE_UNLOCKED, achievements.get(0).getState());
        WAAchievement kills = achievements.get(1);
        assertEquals(WAAchievement.TYPE_INCREMENTAL, kills.getType());
        assertEquals(WAAchievement.STATE_REVEALED, kills.getState());
        assertEquals(7, kills.getCurrentSteps());
        assertEquals("10", kills.getFormattedTotalSteps());

        // Setting the steps to the total of 10 unlocks the achievement, and the answer's toString
        // reports unlocked=true.
        WASocialProxy.setStepsAchievement(activity, "GOOGLE", "kill_ten", 10, callback);
        assertTrue(last().toString().contains("unlocked=true"));
        assertEquals(WAAchievement.STATE_UNLOCKED, load().get(1).getState());
        // Another player starts afresh.
        signIn("bob");
        // Index 0 is first_win, which alice unlocked; for bob it is only revealed, so progress is
        // kept per account.
        assertEquals(WAAchievement.STATE_REVEALED, load().get(0).getState());
    }

    @Test
    public void revealShowsAHiddenAchievement() throws Exception {
        signIn("alice");
        // secret starts hidden because of "/hidden" in the property.
        assertEquals(WAAchievement.STATE_HIDDEN, load().get(2).getState());
        WASocialProxy.revealAchievement(activity, "GOOGLE", "secret", callback);
        assertEquals(WAAchievement.STATE_REVEALED, load().get(2).getState());
    }

    @Test
    public void aStepOfAStandardOrUnknownAchievementFails() throws Exception {
        signIn("alice");
        WASocialProxy.increaseAchievement(activity, "GOOGLE", "first_win", 1, callback);
        WASocialProxy.unlockAchievement(activity, "GOOGLE", "no_such", callback);
        // Index 0 holds the WAPlayer from signIn, so entries 1 and 2 are the error codes: 400 for
        // stepping a standard achievement and 400 for an unknown id.
        assertEquals(List.of(400, 400), answers.subList(1, 3));
    }

    @Test
    public void displayAchievementStartsTheScreenOnceSignedIn() throws Exception {
        // The two-argument overload returns -605 directly before sign-in; after sign-in the
        // overload with a callback returns 200.
        assertEquals(-605, WASocialProxy.displayAchievement(activity, "GOOGLE"));
        signIn("alice");
        assertEquals(200, WASocialProxy.displayAchievement(activity, "GOOGLE", callback));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AchievementsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void signOutGameSignsOut() throws Exception {
        signIn("alice");
        WASocialProxy.signOutGame("GOOGLE");
        assertFalse(WASocialProxy.isGameSignedIn(activity, "GOOGLE"));
    }

    @Test
    public void withoutASignedInPlayerEachAchievementCallAnswersMinus605() {
        // With no signIn, each of the five calls answers -605 through onError, so the list holds
        // five codes in call order.
        WASocialProxy.unlockAchievement(activity, "GOOGLE", "first_win", callback);
        WASocialProxy.increaseAchievement(activity, "GOOGLE", "kill_ten", 1, callback);
        WASocialProxy.setStepsAchievement(activity, "GOOGLE", "kill_ten", 1, callback);
        WASocialProxy.revealAchievement(activity, "GOOGLE", "secret", callback);
        WASocialProxy.loadAchievements(activity, "GOOGLE", false, callback);
        assertEquals(List.of(-605, -605, -605, -605, -605), answers);
    }
}
