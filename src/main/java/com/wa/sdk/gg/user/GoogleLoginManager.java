/*
 * Runs Google sign-in through a GoogleApiClient and its connection callbacks. startSignIn builds
 * the client on first use and connects it; onConnected calls back into startSignIn, which then
 * launches the sign-in screen under the pick-account request code. GoogleSignInResultCallback
 * passes the chosen account back to startSignIn, which hands it to GoogleLoginTask. Connection
 * failures go through a resolution or an error dialog, guarded by the resolving flag that the
 * result handlers clear. The caller's callback, the activity reference and the flags are
 * package-level fields shared with those handlers.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAUser;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * pickAccountRequestCode carries both the sign-in screen and the sign-in-required resolution;
     * errorRequestCode carries other resolutions and the error dialog.
     */
    private static final int pickAccountRequestCode =  WACallbackManagerImpl.RequestCodeOffset
            .GoogleLoginPickAccount.toRequestCode();
    static final int errorRequestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleLoginError
            .toRequestCode();

    private static GoogleLoginManager ourInstance = null;

    /**
     * Creates the single instance under a class lock; because its constructor registers the result
     * handlers, they are registered only once.
     */
    public static GoogleLoginManager getInstance() {
        synchronized (GoogleLoginManager.class) {
            if (ourInstance == null) {
                ourInstance = new GoogleLoginManager();
            }
        }

        return ourInstance;
    }

    public GoogleApiClient googleApiClient;
    private WASharedPrefHelper prefHelper;
    private WAIUser userComponent;
    Context appContext;
    /**
     * Weak reference to the activity used to launch sign-in and resolutions, so the manager does
     * not keep the activity alive.
     */
    WeakReference activityRef;

    private GoogleLoginManager() {
        callback = null;
        this.loginExtra = "";
        resolving = false;
        initialized = false;
        connecting = false;
        currentUser = null;

        // Pick-account results go to GoogleSignInResultCallback and error results go to
        // GoogleAccountPickCallback.
        this.registerCallback(pickAccountRequestCode, new GoogleSignInResultCallback(this));
        this.registerCallback(errorRequestCode, new GoogleAccountPickCallback(this));
    }

    public void initialize(Context context) {
        if(!this.initialized) {
            this.appContext = context.getApplicationContext();
            this.prefHelper = WASharedPrefHelper.newInstance(this.appContext, "wa_sdk_login_config");
            this.userComponent =
                    (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
            if (this.userComponent != null) {
                this.userComponent.initialize(context);
            }

            this.initialized = true;
        }

    }

    WACallback callback = null;
    private String loginExtra = "";
    /**
     * resolving is true while a resolution or error dialog is pending, and it makes
     * onConnectionFailed ignore further failures until it is cleared.
     */
    boolean resolving = false;
    private boolean initialized = false;
    boolean connecting = false;
    WAUser currentUser = null;

    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.d(GGSdkConfig.logTag, "WAGGLogin--on service connected");
        startSignIn((GoogleSignInAccount)null);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (this.googleApiClient != null) {
            this.googleApiClient.connect();
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LogUtil.e(GGSdkConfig.logTag, "WAGGLogin--on service connect failed");
        // Only one resolution runs at a time; failures that arrive while one is pending are
        // dropped.
        if (!this.resolving) {
            if (result.hasResolution()) {
                try {
                    this.resolving = true;
                    // sign-in required or invalid account: resolve through the account picker
                    if (4 == result.getErrorCode() || 5 == result.getErrorCode()) {
                        result.startResolutionForResult((Activity)this.activityRef.get(), pickAccountRequestCode);
                        return;
                    }

                    result.startResolutionForResult((Activity)this.activityRef.get(), errorRequestCode);
                } catch (IntentSender.SendIntentException ex) {
                    // The resolution could not be launched, so the code retries the connection.
                    // resolving is cleared here so a further failure is handled again.
                    this.resolving = false;
                    if (this.googleApiClient != null) {
                        this.googleApiClient.connect();
                    }
                }
            } else {
                // Without a resolution the platform error dialog is shown; if no dialog exists for
                // the code, error 400 is reported and resolving stays false.
                Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog((Activity)this.activityRef.get(), result.getErrorCode(), errorRequestCode);
                if (errorDialog == null) {
                    if (this.callback != null) {
                        this.callback.onError(400, "Connection failed with no resolution", null, null);
                    }
                } else {
                    errorDialog.setOnCancelListener(new ErrorDialogCancelListener(this));
                    errorDialog.setOnDismissListener(new ErrorDialogDismissListener(this));
                    errorDialog.show();
                    // Set once the dialog is showing, so failures while it is up are ignored.
                    this.resolving = true;
                }
            }

        }

    }

    private void registerCallback(int requestCode, WACallbackManagerImpl.Callback callback) {
        WACallbackManager callbackManager = WACallbackManager.getInstance();
        callbackManager.registerCallbackImpl(requestCode, callback);
    }

    /**
     * Builds the client once, from the activity and the google_server_client_id string; later
     * calls reuse it, so a missing activity or resource is only detected on the first call.
     */
    void startSignIn(GoogleSignInAccount account) {
        if (this.googleApiClient == null) {
            Activity activity = (Activity)this.activityRef.get();
            if (activity == null) {
                if (this.callback != null) {
                    this.callback.onError(400, "Login failed with unknown error.",
                            null, null);
                }

                return;
            }

            int resId = activity.getResources().getIdentifier("google_server_client_id",
                    "string", activity.getPackageName());
            if (resId == 0) {
                if (this.callback != null) {
                    this.callback.onError(400, "string resource named \"google_server_client_id\" not found",
                            null, null);
                }

                return;
            }

            GoogleSignInOptions gso = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN))
                    .requestId().requestEmail().requestProfile()
                    .requestIdToken(activity.getString(resId)).build();
            this.googleApiClient = (new GoogleApiClient.Builder((Context)this.activityRef.get()))
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        }

        // Three states: a connected client runs the sign-in step, an idle one starts connecting
        // (onConnected re-enters here with no account), and a connection already in progress
        // reports error 400.
        if (this.googleApiClient.isConnected()) {
            // A null account means none has been chosen yet, so the sign-in screen is launched
            // under pickAccountRequestCode; otherwise GoogleLoginTask receives the account.
            if (account == null) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(this.googleApiClient);
                ((Activity)this.activityRef.get()).startActivityForResult(signInIntent, pickAccountRequestCode);
            } else {
                (new GoogleLoginTask(this)).execute(new GoogleSignInAccount[]{account});
            }
        } else if (!this.googleApiClient.isConnecting()) {
            // Callbacks are registered again because disconnectClient removes them.
            this.googleApiClient.registerConnectionCallbacks(this);
            this.googleApiClient.connect();
        } else if (this.callback != null) {
            this.callback.onError(400, "Login failed with unknown error.",
                    null, null);
        }

    }

    final void disconnectClient() {
        // Unregisters first so the reconnect started by clearDefaultAccountAndReconnect does not
        // reach onConnected and reopen the sign-in screen; a client that is not connected is left
        // alone.
        if (this.googleApiClient != null && this.googleApiClient.isConnected()) {
            this.googleApiClient.unregisterConnectionCallbacks(this);
            this.googleApiClient.clearDefaultAccountAndReconnect();
        }

    }

    /**
     * Same as GoogleLogin.loginWA, except that the login extra comes from the loginExtra field
     * rather than a parameter.
     */
    final void loginWA(String platform, String userId, String token, WACallback callback) {
        if (this.userComponent == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk, you need integrate WA Sdk first",
                        null, null);
            }

        } else {
            String extra = "";

            try {
                JSONObject e = new JSONObject();
                e.putOpt("googleNewAuth", "Y");
                extra = e.toString();
            } catch (JSONException e) {
                LogUtil.e(GGSdkConfig.logTag, LogUtil.getStackTrace(e));
            }

            this.userComponent.loginWA(platform, userId, token, callback, this.loginExtra, extra);
        }
    }

}
