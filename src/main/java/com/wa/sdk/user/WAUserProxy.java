/*
 * Static entry points for user operations that pick a login component by platform key through
 * WAComponentFactory and forward the call to it. Platform-specific operations take the key from
 * the caller; loginUI, clearLoginCache and the account-manager operations always use the WINGA
 * component; logout and entryLoginInit go to every component registered under the USR module. When
 * no component can be made, the methods differ: some report through the callback, some only log,
 * some do both and some do nothing. switchAccount builds on logout and login, so their behavior
 * carries into it.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;

import java.util.Map;

public final class WAUserProxy {

    /**
     * Availability means only that the factory returned a component for this key under the USR
     * module.
     */
    public static boolean isAvailable(String loginChannel) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(loginChannel, "USR");
        return user != null;
    }

    public static String getCurrChannel() {
        // Returns the first registered USR channel other than WINGA and WECHAT, in the map's
        // iteration order; with only those two, or none at all, the result is the empty string.
        // For example, keys WINGA and X give X.
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("USR");
        if (!components.isEmpty()) {
            for (String channel : components.keySet()) {
                if (channel.equals("WINGA") || channel.equals("WECHAT")) {
                    continue;
                }
                return channel;
            }
        }

        return "";
    }

    public static void setLoginFlowType(int loginFlowType) {
        WASdkProperties.getInstance().setLoginFlowType(loginFlowType);
    }

    public static void login(Activity context, String platform, WACallback callback, String ext) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        // A missing component is reported as CODE_API_NOT_SUPPORTED through the callback; with a
        // null callback the call is silently dropped.
        if (user == null) {
            if (callback != null) {
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Login api not supported for " + platform+" platform : load api failed", null, null);
            }
        } else {
            // YSDK platforms receive the ext info wrapped in a JSON object
            StringBuffer extInfo = new StringBuffer();
            if (platform.startsWith("YSDK")) {
                extInfo.append("{");
                extInfo.append("\"platform\":\""+platform+"\"");
                // ext is inserted as raw JSON text, so it must already be a valid JSON value; when
                // StringUtil.isEmpty(ext) holds, "" is used instead. Example: platform YSDK_X with
                // ext {"a":1} yields {"platform":"YSDK_X","realExtInfo":{"a":1}}.
                extInfo.append(",\"realExtInfo\":"+(StringUtil.isEmpty(ext) ? "\"\"" : ext));
                extInfo.append("}");
            }
            // For other platforms the buffer stays empty and ext is passed through unchanged;
            // login is always started with switchAccount false.
            user.login(context, false, callback, extInfo.length() > 0 ? extInfo.toString() : ext);
        }
    }

    public static void loginUI(Activity activity, boolean isReLogin, WACallback callback) {
        // The login UI belongs to the WINGA component only, whatever platform is in use.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (callback != null) {
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Login api not supported ui login : load api failed", null, null);
            }
        } else {
            user.loginUI(activity, isReLogin, callback);
        }
    }

    public static void clearLoginCache() {
        // Clears the cache only on the WINGA component; with no such component the call does
        // nothing.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user != null) {
            user.clearLoginCache();
        }
    }

    public static void logout() {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("USR");
        // Every registered USR component is logged out, not just the current one; components the
        // factory cannot create are skipped.
        for (Map.Entry<String, WAComponent> entry : components.entrySet()) {
            WAComponent component = entry.getValue();
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (user != null) {
                user.logout();
            }
        }
    }
    
    public static void logout(Activity activity) {
    	Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("USR");
		// The same fan-out, but calling the Activity overload, which WAIUser leaves empty unless a
		// component overrides it.
		for (Map.Entry<String, WAComponent> entry : components.entrySet()) {
			WAComponent component = entry.getValue();
        	WAIUser user = (WAIUser)WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
        	if (user != null) {
        		user.logout(activity);
        	}
        }
    }

    public static void bindingAccount(Activity activity, String type, String id, WABindCallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        // When the WINGA component is missing, the callback is never called, and the error is
        // logged only if a callback was passed. The same pattern repeats in queryBoundAccount,
        // unBindAccount, createNewAccount and openAccountManager.
        if (user == null) {
            if (callback != null) {
                LogUtil.e("WA_INTERFACE_3.7.0.1", "WAUserProxy--" + "WA account manager not supported");
            }
        } else {
            user.bindingAccount(activity, type, id, callback);
        }
    }

    public static void queryBoundAccount(WACallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (callback != null) {
                LogUtil.e("WA_INTERFACE_3.7.0.1", "WAUserProxy--" + "WA account manager not supported");
            }
        } else {
            // byClient is always true from this entry point.
            user.queryBoundAccount(true, callback);
        }
    }

    public static void unBindAccount(String type, String id, WACallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (callback != null) {
                LogUtil.e("WA_INTERFACE_3.7.0.1", "WAUserProxy--" + "WA account manager not supported");
            }
        } else {
            user.unBindAccount(type, id, callback);
        }
    }

    public static void switchAccount(Activity activity, String platform, WACallback callback) {
        // QIHU360 uses its component's own account switch; every other key takes the
        // logout-then-login branch.
        if ("QIHU360".equals(platform)) {
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
            if (user == null) {
                LogUtil.e("WA_INTERFACE_3.7.0.1", "Login platform " + platform + " not supported!");
                if (callback != null) {
                    callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Login platform " + platform + " not supported!", null, null);
                }
            } else {
                user.switchAccount(activity, callback);
            }
        } else {
            // Other platforms switch by logging out and logging in again
            logout();
            // The wrapper forwards success and errors unchanged but turns a cancel into onError
            // with code -203, so the caller sees a cancelled switch as a failure; the login is
            // started with a null ext.
            login(activity, platform, new WACallback<WALoginResult>() {
                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onError(-203, "Login failed!", null, null);
                    }
                }

                @Override
                public void onSuccess(int code, String msg, WALoginResult data) {
                    if (callback != null) {
                        callback.onSuccess(code, msg, data);
                    }
                }

                @Override
                public void onError(int code, String msg, WALoginResult data, Throwable t) {
                    if (callback != null) {
                        callback.onError(code, msg, data, t);
                    }
                }
            }, null);
        }
    }

    public static void createNewAccount(WACallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (callback != null) {
                LogUtil.e("WA_INTERFACE_3.7.0.1", "WAUserProxy--" + "WA account manager not supported");
            }
        } else {
            user.createNewAccount(callback);
        }
    }

    public static void openAccountManager(Activity activity, WAAccountCallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (callback != null) {
                LogUtil.e("WA_INTERFACE_3.7.0.1", "WAUserProxy--" + "WA account manager not supported");
            }
        } else {
            user.openAccountManager(activity, callback);
        }
    }

    public static void getAccountInfo(Activity activity, String platform, WACallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        // Unlike the account-manager methods, a missing platform is reported through the callback
        // with code 400 and is logged whether or not a callback exists; the next three methods do
        // the same.
        if (null == user) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }

            LogUtil.e("WA_INTERFACE_3.7.0.1", "Get account info failed: Platform \"" + platform + "\" not found");
        } else {
            user.getAccountInfo(activity, callback);
        }
    }

    public static void queryLoginUserAuthenticateState(Activity activity, String platform, WACallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        if (null == user) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }

            LogUtil.e("WA_INTERFACE_3.7.0.1", "Query loginUser authenticate state failed: Platform \"" + platform + "\" not found");
        } else {
            user.queryLoginUserAuthenticateState(activity, callback);
        }
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, String platform, WACallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        if (null == user) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }

            LogUtil.e("WA_INTERFACE_3.7.0.1", "Set suspend window change account listener failed: Platform \"" + platform + "\" not found");
        } else {
            user.setSuspendWindowChangeAccountListener(activity, callback);
        }
    }

    public static void setSessionInvalidListener(String platform, WACallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        if (null == user) {
            if (null != callback) {
                callback.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }

            LogUtil.e("WA_INTERFACE_3.7.0.1", "Set session invalid listener failed: Platform \"" + platform + "\" not found");
        } else {
            user.setSessionInvalidListener(callback);
        }
    }

    public static void submitRoleData(String account, Activity activity, Map roleData) {
    	// The account argument is used as the platform key; a missing component is only logged,
    	// and nothing is reported to the caller.
    	WAIUser user = (WAIUser)WAComponentFactory.createComponent(account, "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Submit role data failed: Platform \"" + account + "\" not found");
        } else {
        	user.submitRoleData(activity, roleData);
        }
    }
  
    public static void entryLoginInit(Context activityContext, Intent intent) {
    	// Passes the same Context and Intent to every USR component the factory can create, in the
    	// map's iteration order.
    	Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("USR");
        for (Map.Entry<String, WAComponent> entry : components.entrySet()) {
            WAComponent component = entry.getValue();
            WAIUser user = (WAIUser)WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (user != null) {
            	user.entryLoginInit(activityContext, intent);
            }
        }
    }
}
