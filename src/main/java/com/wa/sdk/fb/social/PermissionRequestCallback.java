package com.wa.sdk.fb.social;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.fb.user.FacebookLogin;

/**
 * Answers the user_friends check made before a friends query: granted starts the query, as
 * FriendsCallback does; not logged in (-207) or not granted (-204) logs in to Facebook asking for
 * user_friends, and the service's login hooks go on from there.
 */
class PermissionRequestCallback extends FriendsCallback {

    final Activity activity;

    PermissionRequestCallback(FbFriendsService service, WAFBGameService.PendingAction action, Activity activity) {
        super(service, action);
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message, Object data, Throwable err) {
        if (code == CODE_NOT_LOGIN_WITH_PLATFORM || code == CODE_NO_PERMISSION) {
            FacebookLogin.getInstance().login(activity, true, service.loginCallback, service.buildReadPermissionsJson());
        } else {
            super.onError(code, message, data, err);
        }
    }
}
