package com.wa.sdk.fb.user;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.user.model.WALoginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton for the Facebook login. Its screen's result comes back through WACallbackManager under
 * the Facebook login request code and reaches LoginManager's callback through callbackManager.
 */
public class FacebookLogin {

    private static final int loginRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    private static FacebookLogin ourInstance = null;

    public static FacebookLogin getInstance() {
        synchronized (FacebookLogin.class) {
            if (ourInstance == null) {
                ourInstance = new FacebookLogin();
            }
        }
        return ourInstance;
    }

    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private FacebookLogin() {
    }

    /**
     * Logs in to Facebook asking for the read permissions that extra names
     * ({"permissionType":"read","permissions":[...]}), or public_profile without it. Success gives a
     * WALoginResult of platform FACEBOOK with the Facebook user id and token; a cancel, onCancel;
     * a failure, -203. Every caller asks for a relogin, which GoogleLogin answers with the
     * platform's result alone, without the WA login; that is all this does.
     */
    public void login(Activity activity, boolean isRelogin, final WACallback callback, String extra) {
        WACallbackManager.getInstance().registerCallbackImpl(loginRequestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return callbackManager.onActivityResult(loginRequestCode, resultCode, data);
            }
        });
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (callback != null) {
                    WALoginResult loginResult = new WALoginResult(null, null, result.getAccessToken().getUserId(),
                            result.getAccessToken().getToken(), "FACEBOOK");
                    loginResult.setCode(WACallback.CODE_SUCCESS);
                    loginResult.setMessage("Login with facebook success");
                    callback.onSuccess(WACallback.CODE_SUCCESS, loginResult.getMessage(), loginResult);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null) {
                    callback.onError(WACallback.CODE_LOGIN_FAILURE, "Login with facebook failed: " + error.getMessage(),
                            null, error);
                }
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions(extra));
    }

    private static List<String> readPermissions(String extra) {
        List<String> permissions = new ArrayList<>();
        try {
            JSONArray names = extra == null ? null : new JSONObject(extra).optJSONArray("permissions");
            for (int i = 0; names != null && i < names.length(); i++) {
                permissions.add(names.getString(i));
            }
        } catch (JSONException e) {
            // not a permission request: the default below
        }
        return permissions.isEmpty() ? Collections.singletonList("public_profile") : permissions;
    }
}
