/*
 * Converts a successful achievements load into a WALoadAchievementResult with code 200. It fills
 * the result from the AchievementBuffer inside the AnnotatedData via
 * GoogleGameService.toWAAchievements, then hands it to the callback.
 */
package com.wa.sdk.gg.social;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnSuccessListener;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.model.WALoadAchievementResult;

class LoadSuccessListener implements OnSuccessListener {
    final GoogleGameService outer;
    final WACallback callback;

    LoadSuccessListener(GoogleGameService service, WACallback callback) {
        this.outer = service;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object o) {
        handleLoadResult((AnnotatedData<AchievementBuffer>) o);
    }

    public void handleLoadResult(AnnotatedData<AchievementBuffer> data) {
        if (callback != null) {
            WALoadAchievementResult result = new WALoadAchievementResult(200, "Load achievement success");
            // toWAAchievements returns null for an empty buffer, so addAll receives null when no
            // achievements were loaded.
            result.addAll(outer.toWAAchievements(data.get()));
            callback.onSuccess(200, "Load achievement success", result);
        }
    }
}
