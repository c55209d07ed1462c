/*
 * Stand-in for the Facebook SDK's LoginManager (the Facebook SDK can't reach Facebook's servers
 * from here): starts the stand-in login screen (FacebookActivity) and turns its result into the
 * current AccessToken. A user who logs in again keeps the permissions granted before.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The login screen's result, through callbackManager, goes to callback. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return true;
                }
                String userId = data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
                Set<String> granted = new HashSet<>(data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
                AccessToken previous = AccessToken.getCurrentAccessToken();
                if (previous != null && previous.getUserId().equals(userId)) {
                    granted.addAll(previous.getPermissions());
                }
                AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN), userId, granted);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_LOGIN)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
