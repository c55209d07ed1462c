/*
 * Base type for login and account components, one per platform key, as obtained by WAUserProxy
 * from the component factory. Subclasses must implement initialize, login, logout() and
 * onActivityResult; every other operation does nothing by default. A call through WAUserProxy to a
 * platform that does not override an operation therefore returns without invoking the callback.
 * queryWAUserIdAndWaite returns null by default.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.observer.WAUserObserver;

import java.util.List;
import java.util.Map;

public abstract class WAIUser {

    public abstract void initialize(Context context);

    /**
     * switchAccount is a flag for the subclass; WAUserProxy.login always passes false.
     */
    public abstract void login(Activity activity, boolean switchAccount, WACallback callback, String extInfo);

    public void loginUI(Activity activity, boolean isReLogin, WACallback callback) {

    }

    public void clearLoginCache() {

    }

    /**
     * Three loginWA overloads exist with different parameter lists, and each does nothing by
     * default, so a subclass must override the exact one its callers use.
     */
    public void loginWA(String loginWay, String account, String password, String token, String userType, WACallback callback, String accountVerifyType) {

    }

    public void loginWA(String loginWay, String account, String password, WACallback callback, String extInfo) {

    }

    public void loginWA(String loginWay, String account, String password, WACallback callback, String extInfo, String extData) {
        
    }

    public void registerUserObserver(WAUserObserver observer) {

    }

    public void unregisterUserObserver(WAUserObserver observer) {

    }

    public abstract void logout();
    
    /**
     * Does nothing by default even when logout() is implemented; WAUserProxy.logout(Activity)
     * calls only this overload.
     */
    public void logout(Activity activity) {
    	
    }

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public void bindingAccount(Activity activity, String type, String id, WABindCallback callback) {

    }

    public void queryBoundAccount(boolean byClient, WACallback callback) {

    }

    public void switchAccount(Activity activity, WACallback callback) {

    }

    public void openAccountManager(Activity activity, WAAccountCallback callback) {

    }

    public void unBindAccount(String type, String id, WACallback callback) {

    }

    public void createNewAccount(WACallback callback) {

    }

    public void getAccountInfo(Activity activity, WACallback callback) {

    }

    public void queryLoginUserAuthenticateState(Activity activity, WACallback callback) {

    }

    public void setSuspendWindowChangeAccountListener(Activity activity, WACallback callback) {

    }
    
    public void setSessionInvalidListener(WACallback callback) {
    	
    }
    
	public List queryWAUserIdAndWaite(String account, List userBaseInfos) {
		return null;
	}

	public void submitRoleData(Activity activity, Map roleData) {
		
	}
    
	public void entryLoginInit(Context context, Intent intent) {
		
	}
}
