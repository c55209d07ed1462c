/*
 * Implements the user interface by delegating only. Login, logout, cache clearing and observers go
 * to the WASdkLogin singleton. Binding, bound-account queries, new accounts and the account screen
 * go to the WAAccountManager singleton. The UI login goes to WALoginDialog. initialize is the one
 * call that reaches both singletons.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.user.widget.WALoginDialog;

import java.util.List;

/**
 * User component of the WINGA platform that forwards each call to WASdkLogin, WAAccountManager
 * and the login form WALoginDialog.
 */
public class WASdkUser extends WAIUser {

    @Override
    public void initialize(Context context) {
        // Sets up WASdkLogin first, then WAAccountManager, each with the same context.
        WASdkLogin.getInstance().initialize(context);
        WAAccountManager.getInstance().initialize(context);
    }

    @Override
    public void login(Activity activity, boolean switchAccount, WACallback callback, String extInfo) {
        // switchAccount is not passed on; WASdkLogin.login gets only the activity, the callback
        // and the extra info.
        WASdkLogin.getInstance().login(activity, callback, extInfo);
    }

    /**
     * The form logs in with the last platform, without showing, when isReLogin is set.
     */
    @Override
    public void loginUI(Activity activity, boolean isReLogin, WACallback callback) {
        WALoginDialog.login(activity, isReLogin, null, callback);
    }

    @Override
    public void clearLoginCache() {
        WASdkLogin.getInstance().clearLoginCache();
    }

    @Override
    public void loginWA(String loginWay, String account, String password, WACallback callback, String extInfo) {
        // Same as the overload below, minus extData, each going to the matching WASdkLogin
        // overload.
        WASdkLogin.getInstance().loginWA(loginWay, account, password, callback, extInfo);
    }

    @Override
    public void loginWA(String loginWay, String account, String password, WACallback callback, String extInfo, String extData) {
        WASdkLogin.getInstance().loginWA(loginWay, account, password, callback, extInfo, extData);
    }

    @Override
    public void registerUserObserver(WAUserObserver observer) {
        WASdkLogin.getInstance().registerUserObserver(observer);
    }

    @Override
    public void unregisterUserObserver(WAUserObserver observer) {
        WASdkLogin.getInstance().unregisterUserObserver(observer);
    }

    @Override
    public void logout() {
        // Only WASdkLogin is told of the logout; WAAccountManager is not called here.
        WASdkLogin.getInstance().logout();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The account screen's result reaches the callback WAAccountManager registers with
        // WACallbackManager, not this method.
        return false;
    }

    @Override
    public void bindingAccount(Activity activity, String type, String id, WABindCallback callback) {
        WAAccountManager.getInstance().bindingAccount(activity, type, id, callback);
    }

    @Override
    public void queryBoundAccount(boolean byClient, WACallback callback) {
        // byClient is passed unchanged; where the answer comes from is up to WAAccountManager.
        WAAccountManager.getInstance().queryBoundAccount(byClient, callback);
    }

    @Override
    public void openAccountManager(Activity activity, WAAccountCallback callback) {
        WAAccountManager.getInstance().openAccountManager(activity, callback);
    }

    @Override
    public void unBindAccount(String type, String id, WACallback callback) {
        WAAccountManager.getInstance().unBindAccount(type, id, callback);
    }

    @Override
    public void createNewAccount(WACallback callback) {
        WAAccountManager.getInstance().createNewAccount(callback);
    }

    @Override
    public List queryWAUserIdAndWaite(String account, List userBaseInfos) {
        return WAAccountManager.getInstance().queryWAUserIdAndWaite(account, userBaseInfos);
    }
}
