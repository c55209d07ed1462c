/*
 * Static entry point that forwards SDK calls to core components and to a shared properties store.
 * The setters and getUserFlag read or write the WASdkProperties singleton. initialize,
 * setDebugMode and destroy go through every plaf key that WASdkProperties lists under the CORE
 * module and build each core through WAComponentFactory, skipping any plaf for which the factory
 * returns null. Client id, privacy and install attribution calls go only to the WINGA core.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.model.WACallback;

import java.util.Set;

public final class WACoreProxy {

    /**
     * Order matters here: properties are initialized before coreInitialize reads the CORE
     * component list from them, and install attribution is reported only after the cores have been
     * initialized.
     */
    public static void initialize(Activity activity) {
        // 网络管理
        WANetworkManager.getInstance().initialized(activity);
        System.currentTimeMillis();
        // SDK属性初始化
        WASdkProperties.getInstance().initialize(activity);
        // 初始化核心模块
        coreInitialize(activity);
        // 激活安装归因
        reportInstallCampaign(activity);
    }

    public static void setSDKType(int type) {
        WASdkProperties.getInstance().setSDKType(type);
    }

    public static void setClientId(String clientId) {
        WASdkProperties.getInstance().setClientId(clientId);
    }


    public static void setUserId(String userId) {
        WASdkProperties.getInstance().setUserId(userId);
    }

    public static void setGameUserId(String gameUserId) {
        WASdkProperties.getInstance().setGameUserId(gameUserId);
    }

    public static void setNickname(String nickname) {
        WASdkProperties.getInstance().setGameUserNickname(nickname);
    }

    public static void setUserFlag(String userFlag) {
        WASdkProperties.getInstance().setUserFlag(userFlag);
    }

    public static String getUserFlag() {
        return WASdkProperties.getInstance().getUserFlag();
    }

    public static void setServerId(String serverId) {
        WASdkProperties.getInstance().setServerId(serverId);
    }

    public static void setLevel(int level) {
        WASdkProperties.getInstance().setLevel(level);
    }

    /**
     * The flag is stored in properties and also pushed to each created CORE component, so every
     * registered platform core gets the new mode, not just WINGA.
     */
    public static void setDebugMode(boolean debug) {
        WASdkProperties.getInstance().setDebugMode(debug);
        // 多个CORE的情况
        for (String plaf : (Set<String>) WASdkProperties.getInstance().getComponentsByModule("CORE").keySet()) {
            WAICore core = (WAICore) WAComponentFactory.createComponent(plaf, "CORE");
            if (core != null) {
                core.setDebugMode(debug);
            }
        }
    }

    /**
     * Returns an empty string, not null, when no WINGA core can be created; the privacy getters
     * below use the same fallback.
     */
    public static String getClientId(Context context) {
        String clientId = "";
        WAICore core = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
        if (core != null) {
            clientId = core.getClientId(context);
        }
        return clientId;
    }

    public static String getPrivacyUpdateTime(Context context) {
        String time = "";
        WAICore core = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
        if (core != null) {
            time = core.getPrivacyUpdateTime(context);
        }
        return time;
    }

    public static String getPrivacyUrl(Context context){
        String url = "";
        WAICore core = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
        if (core != null) {
            url = core.getPrivacyUrl(context);
        }
        return url;
    }

    public static void showPrivacyUI(Context context, WACallback callback){
        WAICore core = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
        if (core != null) {
            core.showPrivacyUI(context, callback);
        }
    }

    private static void coreInitialize(Activity activity) {
        for (String plaf : (Set<String>) WASdkProperties.getInstance().getComponentsByModule("CORE").keySet()) {
            WAICore core = (WAICore) WAComponentFactory.createComponent(plaf, "CORE");
            if (core != null) {
                core.initialize(activity);
            }
        }
    }

    /**
     * Attribution is reported through the WINGA core alone, even when other CORE platforms are
     * registered.
     */
    private static void reportInstallCampaign(Context context) {
        WAICore core = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
        if (core != null) {
            core.reportInstallCampaign(context);
        }
    }

    /**
     * Mirrors coreInitialize: each registered CORE plaf gets destroy, and any plaf the factory
     * cannot create is skipped.
     */
    public static void destroy(Context context) {
        for (String plaf : (Set<String>) WASdkProperties.getInstance().getComponentsByModule("CORE").keySet()) {
            WAICore core = (WAICore) WAComponentFactory.createComponent(plaf, "CORE");
            if (core != null) {
                core.destroy(context);
            }
        }
    }

    /**
     * When the named plaf has no core, the callback still gets code 200 so the caller can go on to
     * exit. When a core exists, calling the callback is left to that core's exitGame.
     */
    public static void exitGame(Activity activity, String plaf, WACallback callback) {
        WAICore core = (WAICore) WAComponentFactory.createComponent(plaf, "CORE");
        if (core != null) {
            core.exitGame(activity, callback);
        } else {
            if (callback != null) {
                callback.onSuccess(200, "exit success", null);
            }
        }
    }

}
