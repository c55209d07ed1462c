/*
 * Turns a successful setStepsImmediate task into a WAUpdateAchievementResult with code 200. The
 * result carries the achievement id given at construction and the task's Boolean as the unlocked
 * flag.
 */
package com.wa.sdk.gg.social;

import com.google.android.gms.tasks.OnSuccessListener;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

class SetStepsSuccessListener implements OnSuccessListener {
    final GoogleGameService outer;
    final WACallback callback;
    final String achievementId;

    SetStepsSuccessListener(GoogleGameService service, WACallback callback, String achievementId) {
        this.outer = service;
        this.callback = callback;
        this.achievementId = achievementId;
    }

    @Override
    public void onSuccess(Object o) {
        // The raw task result is the Boolean produced by setStepsImmediate; no result object is
        // built when no callback was given.
        handleSetStepsResult((Boolean) o);
    }

    public void handleSetStepsResult(Boolean unLock) {
        if (callback != null) {
            WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "Set achievement step success!");
            result.setAchievementId(achievementId);
            result.setUnlocked(unLock);
            callback.onSuccess(200, "Set achievement step success!", result);
        }
    }
}
