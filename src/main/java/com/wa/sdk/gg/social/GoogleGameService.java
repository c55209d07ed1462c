/*
 * Wraps Google Play Games sign-in and achievement calls in one process-wide singleton and turns
 * Play Games task results into WACallback calls. Sign-in runs across activity results: signIn
 * registers SignInResultCallback and SignInRequestCallback under their request codes, then
 * launches the sign-in intent, shows the Play Services error dialog, or reports an error. Each
 * achievement method first looks up the last signed-in account and reports -605 when there is
 * none. Otherwise it starts an asynchronous Play Games task whose success and failure listeners
 * report back to the caller. The shared player field is filled by PlayerSuccessListener and
 * cleared by SignOutCallback.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.social.model.WAAchievement;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAPlayerLevel;
import com.wa.sdk.social.model.WAPlayerLevelInfo;

import java.util.ArrayList;
import java.util.List;

public final class GoogleGameService {
    /**
     * Request codes come from WACallbackManagerImpl offsets. Each code is passed both to
     * registerCallback and to the call that starts the screen, so a screen's result is paired with
     * the handler registered under the same code.
     */
    private static final int errorRequestCode = WACallbackManagerImpl.RequestCodeOffset.SignInGameServiceError.toRequestCode();
    /**
     * Package-visible because AchievementsIntentListener starts the achievements screen with it.
     * It must match the code SignOutCallback is registered under in showAchievements.
     */
    static final int achievementsRequestCode = WACallbackManagerImpl.RequestCodeOffset.DisplayAchievement.toRequestCode();
    private static final int signInRequestCode = WACallbackManagerImpl.RequestCodeOffset.SignInGameServicePickAccount.toRequestCode();

    /**
     * Set only by launchSignInIntent. It stays null until a sign-in intent has been launched in
     * this process, and until then signOut does nothing.
     */
    private GoogleSignInClient signInClient;

    /**
     * Creates the single instance lazily, checking and assigning it under the class lock.
     */
    public static GoogleGameService getInstance() {
        synchronized (GoogleGameService.class) {
            if (instance == null) {
                instance = new GoogleGameService();
            }
        }
        return instance;
    }

    private static GoogleGameService instance;

    private GoogleGameService() {
    }

    /**
     * Holds the player converted by toWAPlayer after a successful sign-in. SignOutCallback resets
     * it to null when the achievements screen reports a sign-out.
     */
    WAPlayer player;

    /**
     * Both result handlers are registered before any screen is started, so whichever activity
     * result arrives next already has a handler. The Play Services check has three outcomes:
     * SUCCESS launches sign-in directly; a user-resolvable error shows the platform dialog; any
     * other error reports 400 with the check result appended, e.g. "Google Service unavailable-9"
     * for result 9.
     */
    public void signIn(Activity activity, WACallback callback) {
        startSignIn(activity, callback);
        int checkResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (checkResult == ConnectionResult.SUCCESS) {
            launchSignInIntent(activity);
        } else if (GoogleApiAvailability.getInstance().isUserResolvableError(checkResult)) {
            // The dialog is tied to errorRequestCode, so its outcome lands in
            // SignInRequestCallback, which calls launchSignInIntent again on RESULT_OK. If no
            // dialog can be built, the caller gets the same 400 error as the non-resolvable
            // branch.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, checkResult, errorRequestCode);
            if (errorDialog != null) {
                errorDialog.show();
            } else if (callback != null) {
                callback.onError(400, "Sign in google game failed: Google Service unavailable-" + checkResult, null, null);
            }
        } else {
            if (callback != null) {
                callback.onError(400, "Sign in google game failed: Google Service unavailable-" + checkResult, null, null);
            }
        }
    }

    /**
     * Signs out only the client created by the latest launchSignInIntent and leaves the cached
     * player field unchanged.
     */
    public void signOut() {
        if (signInClient != null) {
            signInClient.signOut();
        }
    }

    /**
     * A null context counts as signed out. Otherwise the answer depends only on whether Google
     * Sign-In has a last signed-in account cached.
     */
    public boolean isSignedIn(Context context) {
        return context != null && GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    public int showAchievements(Activity activity) {
        return showAchievements(activity, null);
    }

    /**
     * Returns 200 as soon as the intent request is started, not when the screen opens;
     * AchievementsIntentListener launches the screen later. Only a success listener is attached to
     * the intent task.
     */
    public int showAchievements(Activity activity, WACallback callback) {
        int ret;
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (signedInAccount == null) {
            // -605: not signed in to the game service
            ret = -605;
        } else {
            ret = 200;
            if (callback != null) {
                // SignOutCallback is registered only when a callback is given. It uses the same
                // code the achievements screen is started with, so a sign-out made on that screen
                // reaches the caller.
                registerCallback(achievementsRequestCode, new SignOutCallback(this, callback));
            }
            Games.getAchievementsClient(activity, signedInAccount)
                    .getAchievementsIntent()
                    .addOnSuccessListener(new AchievementsIntentListener(this, activity));
        }
        return ret;
    }

    /**
     * The account check happens synchronously: with no cached account the callback gets -605
     * before this method returns. Otherwise unlockImmediate runs asynchronously, and its listeners
     * report success with the achievement id attached, or error 400 with the exception.
     */
    public void unlockAchievement(Context context,
                                  final String achievementId,
                                  final WACallback callback) {
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (signedInAccount == null) {
            if (callback != null) {
                callback.onError(-605,
                        "unlock achievement failed: not login google game service!",
                        null, null);
            }
        } else {
            Games.getAchievementsClient(context, signedInAccount).unlockImmediate(achievementId)
                    .addOnSuccessListener(new UnlockSuccessListener(this, callback, achievementId))
                    .addOnFailureListener(new UnlockFailureListener(this, callback));
        }
    }

    /**
     * The step count goes to incrementImmediate unchanged. The task's Boolean result comes back to
     * the caller as the unlocked flag through IncrementSuccessListener.
     */
    public void incrementAchievement(Context context,
                                     final String achievementId, final int step,
                                     final WACallback callback) {
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (signedInAccount == null) {
            if (callback != null) {
                callback.onError(-605,
                        "Increase achievement failed: not login google game service!",
                        null, null);
            }
        } else {
            Games.getAchievementsClient(context, signedInAccount)
                    .incrementImmediate(achievementId, step)
                    .addOnSuccessListener(new IncrementSuccessListener(this, callback, achievementId))
                    .addOnFailureListener(new IncrementFailureListener(this, callback));
        }
    }

    /**
     * setStepsImmediate also yields a Boolean, which SetStepsSuccessListener reports as the
     * unlocked flag next to the achievement id.
     */
    public void setAchievementSteps(Context context,
                                    final String achievementId, final int step,
                                    final WACallback callback) {
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (signedInAccount == null) {
            if (callback != null) {
                callback.onError(-605,
                        "Set achievement step failed: not login google game service!",
                        null, null);
            }
        } else {
            Games.getAchievementsClient(context, signedInAccount)
                    .setStepsImmediate(achievementId, step)
                    .addOnSuccessListener(new SetStepsSuccessListener(this, callback, achievementId))
                    .addOnFailureListener(new SetStepsFailureListener(this, callback));
        }
    }

    /**
     * revealImmediate yields no value, so the success result carries only the achievement id
     * captured here.
     */
    public void revealAchievement(Context context,
                                  String achievementId,
                                  final WACallback callback) {
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (signedInAccount == null) {
            if (callback != null) {
                callback.onError(-605,
                        "reveal achievement failed: not login google game service!",
                        null, null);
            }
        } else {
            Games.getAchievementsClient(context, signedInAccount).revealImmediate(achievementId)
                    .addOnSuccessListener(new RevealSuccessListener(this, callback, achievementId))
                    .addOnFailureListener(new RevealFailureListener(this, callback));
        }
    }

    /**
     * forceReload goes to load unchanged. LoadSuccessListener converts the AchievementBuffer
     * inside the returned AnnotatedData with toWAAchievements.
     */
    public void loadAchievements(Context context,
                                 boolean forceReload,
                                 final WACallback callback) {
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (signedInAccount == null) {
            if (callback != null) {
                callback.onError(-605,
                        "Load achievements failed: not login google game service!",
                        null, null);
            }
        } else {
            Games.getAchievementsClient(context, signedInAccount)
                    .load(forceReload)
                    .addOnSuccessListener(new LoadSuccessListener(this, callback))
                    .addOnFailureListener(new LoadFailureListener(this, callback));
        }
    }

    /**
     * Registers the sign-in intent's result handler and the Play Services error-dialog handler
     * under separate request codes. Both handlers share the activity and callback of this signIn
     * call.
     */
    private void startSignIn(Activity activity, WACallback callback) {
        registerCallback(signInRequestCode, new SignInResultCallback(this, callback, activity));
        registerCallback(errorRequestCode, new SignInRequestCallback(this, activity, callback));
    }

    /**
     * Builds a new client with the default games sign-in options on every call and keeps it for
     * signOut. The result comes back under signInRequestCode to SignInResultCallback.
     * SignInRequestCallback also calls this after the error dialog returns RESULT_OK.
     */
    final void launchSignInIntent(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        signInClient = GoogleSignIn.getClient(activity, options);
        activity.startActivityForResult(signInClient.getSignInIntent(), signInRequestCode);
    }

    /**
     * A null player gives null. Name and display name both take the player's display name, and the
     * title is always empty. Level info is copied only when present, and the current and next
     * levels are each skipped when null. For example, level info with no current level still
     * copies the XP total, the level-up timestamp and the max-level flag.
     */
    WAPlayer toWAPlayer(Player player) {
        WAPlayer result = null;
        if (player != null) {
            result = new WAPlayer("GOOGLE");
            result.setPlayerId(player.getPlayerId());
            result.setDisplayName(player.getDisplayName());
            result.setName(player.getDisplayName());
            result.setTitle("");
            PlayerLevelInfo levelInfo = player.getLevelInfo();
            if (levelInfo != null) {
                WAPlayerLevelInfo info = new WAPlayerLevelInfo();
                PlayerLevel level = levelInfo.getCurrentLevel();
                if (level != null) {
                    WAPlayerLevel currLevel = new WAPlayerLevel();
                    currLevel.setLevelNumber(level.getLevelNumber());
                    currLevel.setMaxXp(level.getMaxXp());
                    currLevel.setMinXp(level.getMinXp());
                    info.setCurrentLevel(currLevel);
                }
                info.setCurrentXpTotal(levelInfo.getCurrentXpTotal());
                info.setLastLevelUpTimestamp(levelInfo.getLastLevelUpTimestamp());
                level = levelInfo.getNextLevel();
                if (level != null) {
                    WAPlayerLevel nextLevel = new WAPlayerLevel();
                    nextLevel.setLevelNumber(level.getLevelNumber());
                    nextLevel.setMaxXp(level.getMaxXp());
                    nextLevel.setMinXp(level.getMinXp());
                    info.setNextLevel(nextLevel);
                }
                info.setMaxLevel(levelInfo.isMaxLevel());
                result.setLevelInfo(info);
            }
            result.setBannerImageLandScapeUri(player.getBannerImageLandscapeUri());
            result.setBannerImageLandScapeUrl(player.getBannerImageLandscapeUrl());
            result.setBannerImagePortraitUri(player.getBannerImagePortraitUri());
            result.setBannerImagePortraitUrl(player.getBannerImagePortraitUrl());
            result.setHiResImageUri(player.getHiResImageUri());
            result.setHiResImageUrl(player.getHiResImageUrl());
            result.setIconImageUri(player.getIconImageUri());
            result.setIconImageUrl(player.getIconImageUrl());
            result.setLastPlayedWithTimestamp(player.getLastPlayedWithTimestamp());
            result.setRetrievedTimestamp(player.getRetrievedTimestamp());
            result.setHasHiResImage(player.hasHiResImage());
            result.setHasIconImage(player.hasIconImage());
        }
        return result;
    }

    /**
     * Returns null rather than an empty list when the buffer is null or has zero entries, and
     * skips null entries. Play Games constants are remapped to WA numbers: type incremental 1 and
     * standard 0; state unlocked 0, revealed 1 and hidden 2. A value outside these cases leaves
     * that setter uncalled. Step counts and their formatted forms are copied only for incremental
     * achievements.
     */
    List toWAAchievements(AchievementBuffer datas) {
        List<WAAchievement> achievements = null;
        if (datas != null && datas.getCount() >= 1) {
            achievements = new ArrayList<>();
            for (Achievement achievement : datas) {
                if (achievement != null) {
                    WAAchievement wa = new WAAchievement();
                    wa.setAchievementId(achievement.getAchievementId());
                    wa.setName(achievement.getName());
                    switch (achievement.getType()) {
                        case Achievement.TYPE_INCREMENTAL:
                            wa.setType(1);
                            wa.setCurrentSteps(achievement.getCurrentSteps());
                            wa.setFormattedCurrentSteps(achievement.getFormattedCurrentSteps());
                            wa.setFormattedTotalSteps(achievement.getFormattedTotalSteps());
                            wa.setTotalSteps(achievement.getTotalSteps());
                            break;
                        case Achievement.TYPE_STANDARD:
                            wa.setType(0);
                            break;
                    }
                    switch (achievement.getState()) {
                        case Achievement.STATE_UNLOCKED:
                            wa.setState(0);
                            break;
                        case Achievement.STATE_REVEALED:
                            wa.setState(1);
                            break;
                        case Achievement.STATE_HIDDEN:
                            wa.setState(2);
                            break;
                    }
                    wa.setDescription(achievement.getDescription());
                    wa.setLastUpdatedTimestamp(achievement.getLastUpdatedTimestamp());
                    wa.setRevealedImageUri(achievement.getRevealedImageUri());
                    wa.setUnlockedImageUri(achievement.getUnlockedImageUri());
                    wa.setXpValue(achievement.getXpValue());
                    achievements.add(wa);
                }
            }
        }
        return achievements;
    }

    /**
     * Every handler is registered with the shared WACallbackManager instance, keyed by request
     * code.
     */
    private void registerCallback(int requestCode, WACallbackManagerImpl.Callback callback) {
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, callback);
    }

}
