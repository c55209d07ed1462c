/*
 * Starts the achievements screen from the intent returned by the achievements client. It uses
 * achievementsRequestCode, so the screen's result reaches the SignOutCallback that
 * showAchievements may register.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

class AchievementsIntentListener implements OnSuccessListener {
    final GoogleGameService outer;
    final Activity activity;

    AchievementsIntentListener(GoogleGameService service, Activity activity) {
        this.outer = service;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object o) {
        startIntent((Intent) o);
    }

    public void startIntent(Intent intent) {
        activity.startActivityForResult(intent, GoogleGameService.achievementsRequestCode);
    }
}
