/*
 * Turns a signed-in Google account into a login result on a background thread, then acts on that
 * result on the UI thread. buildLoginResult sets code 200 on success, 400 on failure, or 401 when
 * the user must resolve an auth problem. handleResult then either reports straight to the
 * manager's callback or passes the Google id and token to loginWA. The task shares the
 * GoogleLoginManager's activity reference, callback, connecting flag and current user. Cancelling
 * the task disconnects the manager's client.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

class GoogleLoginTask extends AsyncTask<GoogleSignInAccount, Void, WALoginResult> {
    /**
     * Shared with LoginCallback, which reads loginManager.callback through this task when the
     * backend login answers.
     */
    final GoogleLoginManager loginManager;

    GoogleLoginTask(GoogleLoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    protected WALoginResult doInBackground(GoogleSignInAccount... googleSignInAccount) {
        return buildLoginResult(googleSignInAccount);
    }

    @Override
    protected void onPostExecute(WALoginResult loginResult) {
        handleResult(loginResult);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        loginManager.disconnectClient();
    }

    protected WALoginResult buildLoginResult(GoogleSignInAccount... googleSignInAccount) {
        final WALoginResult loginResult = new WALoginResult();
        loginResult.setPlatform("GOOGLE");
        // execute must be given at least one account, and only the first one is read; this line
        // sits outside the try, so an empty array is not turned into a 400 result.
        final GoogleSignInAccount account = googleSignInAccount[0];
        try {
            if (account.getAccount() == null) {
                loginResult.setCode(400);
                loginResult.setMessage("GoogleLogin failed--Get account failed");
            } else {
                String loginId = account.getId();
                // When the account has no id, the id is looked up from its email through
                // GoogleAuthUtil; this call can throw the auth exceptions caught below.
                if (StringUtil.isEmpty(loginId)) {
                    loginId = GoogleAuthUtil.getAccountId((Context) loginManager.activityRef.get(), account.getEmail());
                }
                String idToken = account.getIdToken();
                // A null or empty id token gives code 400 even when the id was found, because the
                // token is what loginWA sends on.
                if (idToken == null || "".equals(idToken)) {
                    loginResult.setCode(400);
                    loginResult.setMessage("GoogleLogin failed: token is null");
                } else {
                    loginResult.setCode(200);
                    loginResult.setMessage("GoogleLogin success");
                    loginResult.setPlatformUserId(loginId);
                    loginResult.setPlatformToken(idToken);
                    loginResult.setUserId(account.getDisplayName());
                }
            }
        } catch (UserRecoverableAuthException e) {
            // Code 401 is used only when Google provides an intent that lets the user fix the
            // problem; without an intent the error is final and gives 400.
            final Intent intent = e.getIntent();
            if (intent != null) {
                // Let the user resolve the auth problem on the UI thread, then log in again
                ((Activity) loginManager.activityRef.get()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) loginManager.activityRef.get()).startActivityForResult(intent, GoogleLoginManager.errorRequestCode);
                    }
                });
                loginResult.setCode(401);
                loginResult.setMessage("UserRecoverableAuthException, login again");
            } else {
                loginResult.setCode(400);
                loginResult.setMessage("GoogleLogin failed--UserRecoverableAuthException: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
            }
        } catch (GoogleAuthException e) {
            loginResult.setCode(400);
            loginResult.setMessage("GoogleLogin failed--GoogleAuthException: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
        } catch (Exception e) {
            loginResult.setCode(400);
            loginResult.setMessage("GoogleLogin failed--Exception: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
        }
        return loginResult;
    }

    protected void handleResult(WALoginResult loginResult) {
        super.onPostExecute(loginResult);
        // Each code is tracked as a third-party login outcome except 200 with connecting set,
        // which calls back directly and skips tracking.
        switch (loginResult.getCode()) {
            case 200:
                // The Google client is disconnected before the user is built, so later steps use
                // only the values copied into loginResult.
                loginManager.disconnectClient();
                loginManager.currentUser = new WAUser();
                loginManager.currentUser.setId(loginResult.getPlatformUserId());
                loginManager.currentUser.setPlatform("GOOGLE");
                loginManager.currentUser.setName(loginResult.getUserId());
                loginManager.currentUser.setPicture(loginResult.getToken());
                // When connecting is set, only the Google sign-in result is reported and loginWA
                // is not called; otherwise the platform id and token go to loginWA.
                if (loginManager.connecting) {
                    if (loginManager.callback != null) {
                        loginManager.callback.onSuccess(200, "Login google account success\"", loginResult);
                    }
                } else {
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(loginManager.appContext, "GOOGLE", "200");
                    // LoginCallback keeps this loginResult so that a backend error can still carry
                    // the Google id and token.
                    loginManager.loginWA("GOOGLE", loginResult.getPlatformUserId(), loginResult.getPlatformToken(), new LoginCallback(this, loginResult));
                }
                break;
            case 400:
                LoginTrack.getInstance().ghwPostThirdPartyLogin(loginManager.appContext, "GOOGLE", "400");
                loginManager.disconnectClient();
                LogUtil.e(GGSdkConfig.logTag, "WAGGLogin--login error:" + loginResult.getMessage());
                if (loginManager.callback != null) {
                    loginManager.callback.onError(loginResult.getCode(), loginResult.getMessage(), null, null);
                }
                break;
            // The 401 case only tracks: it neither disconnects nor calls back, so the flow stays
            // open for the resolution activity started in buildLoginResult.
            case 401:
                LoginTrack.getInstance().ghwPostThirdPartyLogin(loginManager.appContext, "GOOGLE", "401");
                break;
            // Any other code is tracked as "-1" and is otherwise handled like 400.
            default:
                LoginTrack.getInstance().ghwPostThirdPartyLogin(loginManager.appContext, "GOOGLE", "-1");
                loginManager.disconnectClient();
                LogUtil.e(GGSdkConfig.logTag, "WAGGLogin--login error:" + loginResult.getMessage());
                if (loginManager.callback != null) {
                    loginManager.callback.onError(loginResult.getCode(), loginResult.getMessage(), null, null);
                }
                break;
        }
    }
}
