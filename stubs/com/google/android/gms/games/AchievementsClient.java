/*
 * Stand-in for Google Play Games services' AchievementsClient (play-services-games is not served).
 * The achievements that exist are the ones the system property "google.achievements" names, comma
 * separated, each "ID" (standard), "ID/STEPS" (incremental, STEPS to unlock), either followed by
 * "/hidden" to start hidden, for example -Dgoogle.achievements=first_win,kill_ten/10,secret/hidden.
 * Each player's progress is kept in the app's SharedPreferences: an unlock, an increment, a step
 * count or a reveal shows in the next load. Every task is complete when returned; an id that is
 * not named fails with an ApiException, as does an increment or a step count of a standard one.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class AchievementsClient {

    /** The system property naming the achievements that exist. */
    public static final String ACHIEVEMENTS_PROPERTY = "google.achievements";
    static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    private final Context context;
    private final SharedPreferences progress;
    private final String playerId;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.progress = context.getSharedPreferences("com.google.android.gms.games", Context.MODE_PRIVATE);
        this.playerId = account.getId();
    }

    /** A completed task with an explicit Intent for the achievements screen, AchievementsActivity. */
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(context, AchievementsActivity.class));
    }

    /** Unlocks it; an incremental one gets all its steps. */
    public Task<Void> unlockImmediate(String id) {
        Achievement a = find(id);
        if (a == null) {
            return unknown(id);
        }
        save(a, Achievement.STATE_UNLOCKED, a.getTotalSteps());
        return Tasks.forResult(null);
    }

    /** Adds numSteps, up to the total; the task's result tells whether it is unlocked now. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        Achievement a = find(id);
        return a == null ? unknown(id) : setSteps(a, a.getCurrentSteps() + numSteps);
    }

    /** Moves the steps up to numSteps (never down), up to the total; as incrementImmediate. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        Achievement a = find(id);
        return a == null ? unknown(id) : setSteps(a, Math.max(a.getCurrentSteps(), numSteps));
    }

    /** A hidden one becomes revealed; any other stays as it is. */
    public Task<Void> revealImmediate(String id) {
        Achievement a = find(id);
        if (a == null) {
            return unknown(id);
        }
        if (a.getState() == Achievement.STATE_HIDDEN) {
            save(a, Achievement.STATE_REVEALED, a.getCurrentSteps());
        }
        return Tasks.forResult(null);
    }

    /** Every achievement that exists, with this player's progress; forceReload changes nothing. */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements())));
    }

    private Task<Boolean> setSteps(Achievement a, int steps) {
        if (a.getType() != Achievement.TYPE_INCREMENTAL) {
            return Tasks.forException(new ApiException(new Status(STATUS_ACHIEVEMENT_NOT_INCREMENTAL,
                    "Achievement " + a.getAchievementId() + " is not incremental")));
        }
        steps = Math.min(steps, a.getTotalSteps());
        boolean unlocked = steps == a.getTotalSteps() || a.getState() == Achievement.STATE_UNLOCKED;
        save(a, unlocked ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED, steps);
        return Tasks.forResult(unlocked);
    }

    private static <T> Task<T> unknown(String id) {
        return Tasks.forException(new ApiException(new Status(STATUS_ACHIEVEMENT_UNKNOWN,
                "Unknown achievement " + id)));
    }

    private void save(Achievement a, int state, int steps) {
        progress.edit().putString(playerId + "/" + a.getAchievementId(),
                state + "/" + steps + "/" + System.currentTimeMillis()).apply();
    }

    private Achievement find(String id) {
        for (Achievement a : achievements()) {
            if (a.getAchievementId().equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** Those the property names, each with this player's saved progress ("state/steps/time"). */
    private List<Achievement> achievements() {
        List<Achievement> list = new ArrayList<>();
        for (String entry : System.getProperty(ACHIEVEMENTS_PROPERTY, "").split(",")) {
            String[] parts = entry.trim().split("/");
            if (parts[0].isEmpty()) {
                continue;
            }
            int total = parts.length > 1 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : 0;
            boolean hidden = parts[parts.length - 1].equals("hidden");
            String saved = progress.getString(playerId + "/" + parts[0], null);
            if (saved == null) {
                list.add(new Achievement(parts[0], total,
                        hidden ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED, 0, -1));
            } else {
                String[] s = saved.split("/");
                list.add(new Achievement(parts[0], total, Integer.parseInt(s[0]), Integer.parseInt(s[1]),
                        Long.parseLong(s[2])));
            }
        }
        return list;
    }
}
