/*
 * Turns a successful incrementImmediate task into a WAUpdateAchievementResult with code 200. The
 * result carries the achievement id given at construction and the task's Boolean as the unlocked
 * flag.
 */
package com.wa.sdk.gg.social;

import com.google.android.gms.tasks.OnSuccessListener;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

class IncrementSuccessListener implements OnSuccessListener {
    final GoogleGameService outer;
    final WACallback callback;
    final String achievementId;

    IncrementSuccessListener(GoogleGameService service, WACallback callback, String achievementId) {
        this.outer = service;
        this.callback = callback;
        this.achievementId = achievementId;
    }

    @Override
    public void onSuccess(Object o) {
        // The raw task result is the Boolean produced by incrementImmediate; no result object is
        // built when no callback was given.
        handleIncrementResult((Boolean) o);
    }

    public void handleIncrementResult(Boolean unlock) {
        if (callback != null) {
            WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "Increase achievement success!");
            result.setAchievementId(achievementId);
            result.setUnlocked(unlock);
            callback.onSuccess(200, "Increase achievement success!", result);
        }
    }
}
