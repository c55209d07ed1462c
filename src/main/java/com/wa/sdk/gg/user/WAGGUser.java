/*
 * Exposes Google login as a WAIUser component by delegating to shared singletons: initialize goes
 * to GoogleLoginManager, while login, logout and account info go to GoogleLogin.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAIUser;

public final class  WAGGUser extends WAIUser {

    @Override
    public void initialize(Context context) {
        GoogleLoginManager.getInstance().initialize(context);
    }

    @Override
    public void login(Activity activity, boolean isRelogin, WACallback callback, String extra) {
        GoogleLogin.getInstance().login(activity, isRelogin, callback, extra);
    }

    @Override
    public void logout() {
        GoogleLogin.getInstance().logout();
    }

    /**
     * The activity is not used; account info comes from the user stored by the last sign-in.
     */
    @Override
    public void getAccountInfo(Activity activity, WACallback callback) {
        GoogleLogin.getInstance().getAccountInfo(callback);
    }

    /**
     * Returns false without handling results; the flows here receive theirs through handlers
     * registered by request code with WACallbackManager.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
