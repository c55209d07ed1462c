/*
 * Stand-in for the Facebook SDK's FacebookActivity, its login and app invite screens (the Facebook
 * SDK can't reach Facebook's servers from here). No UI: each answers as the system properties of
 * the run choose, and finishes.
 * - Login (LoginManager): logs in the Facebook user that "facebook.account" names (for example
 *   -Dfacebook.account=alice), granting the permissions asked for except those that
 *   "facebook.declined" lists (comma separated), and finishes with RESULT_OK, the user's id, a new
 *   token and the granted permissions; with the property unset or blank, RESULT_CANCELED, as a
 *   user who backed out.
 * - App invite (AppInviteDialog): sends the invite to the friends that "facebook.invite" names
 *   (comma separated) and finishes with RESULT_OK; with the property unset or blank,
 *   RESULT_CANCELED. An invite without an app link URL finishes with RESULT_OK and an error.
 * A user's id is a number made from its name (userId), the same for the Graph API stand-in.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final String ACTION_LOGIN = "com.facebook.stand-in.LOGIN";
    public static final String ACTION_APP_INVITE = "com.facebook.stand-in.APP_INVITE";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_APP_LINK_URL = "app_link_url";
    public static final String EXTRA_ERROR = "error_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean login = ACTION_LOGIN.equals(intent.getAction());
        List<String> chosen = names(login ? "facebook.account" : "facebook.invite");
        Intent data = new Intent();
        if (chosen.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else if (login) {
            ArrayList<String> granted = new ArrayList<>(intent.getStringArrayListExtra(EXTRA_PERMISSIONS));
            granted.removeAll(names("facebook.declined"));
            String userId = userId(chosen.get(0));
            data.putExtra(EXTRA_USER_ID, userId)
                    .putExtra(EXTRA_TOKEN, "stand-in-fb-token." + userId + "." + UUID.randomUUID())
                    .putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
            setResult(RESULT_OK, data);
        } else {
            String appLinkUrl = intent.getStringExtra(EXTRA_APP_LINK_URL);
            if (appLinkUrl == null || appLinkUrl.isEmpty()) {
                data.putExtra(EXTRA_ERROR, "App invite needs an app link URL");
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /** The names, comma separated, in the system property; none when it is unset or blank. */
    static List<String> names(String property) {
        List<String> names = new ArrayList<>();
        for (String name : Arrays.asList(System.getProperty(property, "").split(","))) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    /** The Facebook user id of a name. */
    static String userId(String name) {
        return Long.toString(10000000000L + (name.toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL));
    }
}
