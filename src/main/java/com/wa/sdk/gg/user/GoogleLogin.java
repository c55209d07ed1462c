/*
 * Drives Google sign-in through GoogleSignInClient and hands the resulting ID token to the WA user
 * component. login registers result handlers for the login and error request codes, then checks
 * Play services and launches the sign-in activity. SignInResultCallback and its listeners take
 * over from there, fill currentUser and call back into loginWA. initialize must run first, since
 * it creates the preference helper and user component that logout and loginWA check for null. One
 * shared instance holds the client, the current user and those components.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin {

    /**
     * Request codes for the sign-in activity and the Play services error dialog; login registers
     * its handlers under these codes.
     */
    private static final int loginRequestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleLogin.toRequestCode();
    private static final int errorRequestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleLoginError.toRequestCode();

    private static GoogleLogin ourInstance = null;

    /**
     * Lazily creates the single instance under a class lock, so concurrent first calls share one
     * object.
     */
    public static GoogleLogin getInstance() {
        synchronized (GoogleLogin.class) {
            if (ourInstance == null) {
                ourInstance = new GoogleLogin();
            }
        }

        return ourInstance;
    }

    private GoogleSignInClient signInClient;
    private WASharedPrefHelper prefHelper;
    private WAIUser userComponent;
    private boolean initialized = false;
    /**
     * Set by SignInSuccessListener after a sign-in that yields a token, cleared by logout, and
     * read by getAccountInfo.
     */
    WAUser currentUser = null;

    private GoogleLogin() {
    }

    public void initialize(Context context) {
        // Calls after the first are ignored; the user component stays null if the factory returns
        // none.
        if (!this.initialized) {
            this.prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(),
                    "wa_sdk_login_config");
            this.userComponent = (WAIUser)
                    WAComponentFactory.createComponent("WINGA", "USR");
            if (this.userComponent != null) {
                this.userComponent.initialize(context);
            }

            this.initialized = true;
        }

    }

    /**
     * Handlers are registered again on every call so they capture this call's activity, callback,
     * relogin flag and extra.
     */
    public void login(Activity activity, boolean isRelogin, WACallback callback, String extra) {
        this.registerCallback(errorRequestCode, new GoogleErrorResultCallback(this, activity, callback));
        this.registerCallback(loginRequestCode, new SignInResultCallback(this, isRelogin, callback, activity, extra));
        // A relogin skips the start-of-login tracking event.
        if (!isRelogin) {
            LoginTrack.getInstance().ghwInitiatedPlatformLogin(activity, "GOOGLE");
        }

        this.startGoogleSignIn(activity, callback);
    }

    void startGoogleSignIn(Activity activity, WACallback callback) {
        int statusCode = GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(activity);
        // A nonzero status means Play services is not usable: a user-resolvable status shows the
        // platform dialog, whose result returns under errorRequestCode, and any other status, or a
        // missing dialog, reports error 400 with the status code appended to the message.
        if (statusCode != 0) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(statusCode)) {
                Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, statusCode,
                        errorRequestCode);
                if (errorDialog!= null) {
                    errorDialog.setOnCancelListener(new DialogCancelListener(this, callback));
                    errorDialog.show();
                } else {
                    if (callback != null) {
                        callback.onError(400, "Login Google failed: " + statusCode,
                                null, null);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError(400, "Login Google failed: " + statusCode,
                            null, null);
                }
            }
        } else {
            // getIdentifier returns 0 when the app defines no such string, so the server client id
            // must come from the host app's resources.
            int resId = activity.getResources().getIdentifier("google_server_client_id",
                    "string", activity.getPackageName());
            if (resId == 0) {
                if (callback != null) {
                    callback.onError(400, "string resource named \"google_server_client_id\" not found",
                            null, null);
                }

            } else {
                GoogleSignInOptions.Builder builder = new GoogleSignInOptions.
                        Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                // Requests id, email, profile and an ID token for the server client id; a new
                // client is built on each attempt and kept for signOutClient.
                GoogleSignInOptions gso = builder.requestId().requestEmail().requestProfile()
                        .requestIdToken(activity.getString(resId)).build();
                this.signInClient = GoogleSignIn.getClient(activity, gso);
                Intent signInIntent = this.signInClient.getSignInIntent();
                activity.startActivityForResult(signInIntent, loginRequestCode);
            }
        }
    }

    public void logout() {
        // Does nothing before initialize; otherwise signs the Google client out and, only when the
        // stored login platform is GOOGLE, also logs out of WA.
        if (this.prefHelper != null) {
            this.signOutClient();
            this.currentUser = null;
            String platform = this.prefHelper.getString("wa_sdk_login_platform", "");
            if ("GOOGLE".equals(platform)) {
                this.logoutWA();
            }
        }

    }

    final void signOutClient() {
        if (this.signInClient != null) {
            this.signInClient.signOut();
        }

    }

    /**
     * Reports error 400 when no Google user is held, otherwise success with currentUser; a null
     * callback gets nothing.
     */
    public void getAccountInfo(WACallback callback) {
        if (callback != null) {
            if (this.currentUser == null) {
                callback.onError(400, "Not login by google account",
                        null, null);
            } else {
                callback.onSuccess(200, "Get google account info success", this.currentUser);
            }
        }
    }

    private void registerCallback(int requestCode, WACallbackManagerImpl.Callback callback) {
        WACallbackManager callbackManager = WACallbackManager.getInstance();
        callbackManager.registerCallbackImpl(requestCode, callback);
    }

    final void loginWA(String platform, String userId, String token,
                       String loginExtra, WACallback callback) {
        if (this.userComponent == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk, you need integrate WA Sdk first",
                        null, null);
            }

        } else {
            // The JSON extra {"googleNewAuth":"Y"} is passed beside the caller's login extra; if
            // building it throws, the empty string is sent instead.
            String extra = "";
            try {
                JSONObject e = new JSONObject();
                e.putOpt("googleNewAuth", "Y");
                extra = e.toString();
            } catch (JSONException e) {
                LogUtil.e(GGSdkConfig.logTag, LogUtil.getStackTrace(e));
            }

            this.userComponent.loginWA(platform, userId, token, callback, loginExtra, extra);
        }
    }

    private void logoutWA() {
        if (this.userComponent != null) {
            this.userComponent.logout();
        }
    }

}
