/*
 * Routes the social component's game sign-in and achievement calls to the GoogleGameService
 * singleton, fetched anew on each call, and passes the arguments and callback through unchanged.
 * Results come back through those callbacks, and displayAchievement returns whatever
 * showAchievements returns. The class keeps no state of its own, and activity results are not
 * handled here.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.WAISocial;

/**
 * Adapter from the WA social component interface to GoogleGameService: sign-in to the game
 * service and achievements. Every other social call keeps WAISocial's own body.
 */
public final class WAGGSocial extends WAISocial {

    @Override
    public void signInGame(Activity activity, WACallback callback) {
        GoogleGameService.getInstance().signIn(activity, callback);
    }

    /**
     * Takes no context or callback, so a sign-out gives no result back through this adapter.
     */
    @Override
    public void signOutGame() {
        GoogleGameService.getInstance().signOut();
    }

    @Override
    public boolean isGameSignedIn(Context activity) {
        return GoogleGameService.getInstance().isSignedIn(activity);
    }

    /**
     * The int from showAchievements is passed back as is; its meaning is set by GoogleGameService.
     */
    @Override
    public int displayAchievement(Activity activity) {
        return GoogleGameService.getInstance().showAchievements(activity);
    }

    @Override
    public int displayAchievement(Activity activity, WACallback displayCallback) {
        return GoogleGameService.getInstance().showAchievements(activity, displayCallback);
    }

    @Override
    public void unlockAchievement(Context activity, String achievementId, WACallback unlockCallback) {
        GoogleGameService.getInstance().unlockAchievement(activity, achievementId, unlockCallback);
    }

    /**
     * Forwards to incrementAchievement, while setStepsAchievement below forwards the same
     * arguments to setAchievementSteps; the two differ only in which GoogleGameService method
     * receives numSteps.
     */
    @Override
    public void increaseAchievement(Context activity, String achievementId, int numSteps, WACallback simpleCallback) {
        GoogleGameService.getInstance().incrementAchievement(activity, achievementId, numSteps, simpleCallback);
    }

    @Override
    public void setStepsAchievement(Context activity, String achievementId, int numSteps, WACallback simpleCallback) {
        GoogleGameService.getInstance().setAchievementSteps(activity, achievementId, numSteps, simpleCallback);
    }

    @Override
    public void revealAchievement(Context activity, String achievementId, WACallback simpleCallback) {
        GoogleGameService.getInstance().revealAchievement(activity, achievementId, simpleCallback);
    }

    /**
     * setForceReload is passed through unchanged; GoogleGameService decides whether cached data is
     * bypassed.
     */
    @Override
    public void loadAchievements(Context activity, boolean setForceReload, WACallback loadCallback) {
        GoogleGameService.getInstance().loadAchievements(activity, setForceReload, loadCallback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false. Sign-in and achievements-screen results reach the callbacks that
        // GoogleGameService registers with WACallbackManager by request code, not this method.
        return false;
    }
}
