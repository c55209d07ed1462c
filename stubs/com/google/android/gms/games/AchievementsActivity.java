/*
 * Stand-in for Google Play Games services' achievements screen (play-services-games is not
 * served). No UI: it finishes at once with RESULT_CANCELED, as a player who looked at the list and
 * went back.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;

public class AchievementsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
