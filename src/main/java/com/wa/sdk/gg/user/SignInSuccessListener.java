/*
 * Turns the signed-in Google account into a WALoginResult. For a new login, it sends the account's
 * id and ID token to the WA user component through GoogleLogin.loginWA; a relogin returns the
 * result to the caller directly.
 */
package com.wa.sdk.gg.user;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

class SignInSuccessListener implements OnSuccessListener {

    final SignInResultCallback outerListener;

    SignInSuccessListener(SignInResultCallback listener) {
        this.outerListener = listener;
    }

    @Override
    public void onSuccess(Object o) {
        handleSignInAccount((GoogleSignInAccount)o);
    }

    /**
     * Success needs both an account and a non-empty ID token; it also stores the account as
     * GoogleLogin's currentUser, with an empty picture when there is no photo URL.
     */
    public void handleSignInAccount(GoogleSignInAccount account) {
        String platformUserId;
        WALoginResult loginResult = new WALoginResult();
        // A missing account or token leaves code 400 in the result, with no user id or token set.
        if (account.getAccount() == null) {
            loginResult.setCode(400);
            loginResult.setMessage("GoogleLogin failed--Get account failed");
        } else {
            platformUserId = account.getId();
            String idToken = account.getIdToken();
            if (idToken != null && !"".equals(idToken)) {
                loginResult.setCode(200);
                loginResult.setMessage("GoogleLogin success");
                loginResult.setPlatformUserId(platformUserId);
                loginResult.setPlatformToken(idToken);
                loginResult.setUserId(account.getDisplayName());
                outerListener.outerLogin.currentUser = new WAUser();
                outerListener.outerLogin.currentUser.setId(platformUserId);
                outerListener.outerLogin.currentUser.setPlatform("GOOGLE");
                outerListener.outerLogin.currentUser.setName(account.getDisplayName());
                Uri photoUrl = account.getPhotoUrl();
                outerListener.outerLogin.currentUser.setPicture(photoUrl == null ? "" : photoUrl.toString());
            } else {
                loginResult.setCode(400);
                loginResult.setMessage("GoogleLogin failed: token is null");
            }
        }

        // A relogin reports success code 200 to a non-null callback whatever the result's own code
        // is, so that code shows whether a token was obtained.
        if (this.outerListener.isRelogin) {
            if (this.outerListener.callback != null) {
                this.outerListener.callback.onSuccess(200, "Login google account success\"",
                        loginResult);
            }
        } else {
            // A new login logs a 200 third-party result, and the WA reply then comes back through
            // LoginResultCallback.
            LoginTrack.getInstance().ghwPostThirdPartyLogin(this.outerListener.activity,
                    "GOOGLE", "200");
            outerListener.outerLogin.loginWA("GOOGLE", loginResult.getPlatformUserId(), loginResult.getPlatformToken(),
                    outerListener.extraParam, new LoginResultCallback(this));
        }
    }

}
