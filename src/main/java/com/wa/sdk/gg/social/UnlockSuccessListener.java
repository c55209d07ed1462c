/*
 * Turns a successful unlockImmediate task, which has no result value, into a
 * WAUpdateAchievementResult with code 200. The result carries only the achievement id captured at
 * construction.
 */
package com.wa.sdk.gg.social;

import com.google.android.gms.tasks.OnSuccessListener;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

class UnlockSuccessListener implements OnSuccessListener {
    final GoogleGameService outer;
    final WACallback callback;
    final String achievementId;

    UnlockSuccessListener(GoogleGameService service, WACallback callback, String achievementId) {
        this.outer = service;
        this.callback = callback;
        this.achievementId = achievementId;
    }

    @Override
    public void onSuccess(Object o) {
        // The Void cast only adapts the raw listener signature; the value is never read.
        handleUnlockResult((Void) o);
    }

    public void handleUnlockResult(Void voi) {
        if (callback != null) {
            WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "Unlock achievement success!");
            result.setAchievementId(achievementId);
            callback.onSuccess(200, "Unlock achievement success!", result);
        }
    }
}
