/*
 * Google-channel core component: `initialize` sets the SDK version string and the log tag built
 * from it, then starts `GoogleLogin`. `getGGAdvertisingId` reads the device advertising id through
 * reflection, so the Play services class is not needed at compile time. The id lookup returns an
 * empty string when tracking is disabled in the manifest or when any checked reflective step
 * fails, so callers must treat "" as no id.
 */
package com.wa.sdk.gg.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.gg.GGVersion;
import com.wa.sdk.gg.user.GoogleLogin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WAGGCore extends WAICore {

    private static final String TAG = "WAGGCore";

    @Override
    public void initialize(Activity activity) {
        // The version must be set first because the log tag on the next line is built from it, and
        // the pay classes read `GGSdkConfig.logTag` for every log call.
        GGVersion.version = "3.7.0.1_GOOGLE3.7.0.1";
        GGSdkConfig.logTag = "WASDK_" + GGVersion.version;

        // 初始化 GoogleLogin
        GoogleLogin.getInstance().initialize(activity);
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public String getGGAdvertisingId(Context ctx) {
        String adsId = "";
        Bundle configBundle = WAUtil.getMataDatasFromManifest(ctx);
        //是否启用广告追踪，默认true
        boolean enabled = configBundle == null || configBundle.getBoolean("com.wa.sdk.interface.ENABLE_ADS", true);
        if (!enabled) {
            return adsId;
        }

        try {

            LogUtil.i(TAG, "------::::::getGAId::::::------");

            //根据反射获取 sdk 的类
            Class clazz = Class.forName(new StringBuffer("com.google.android").append(".gm").
                    append("s.ad").
                    append("s.iden").
                    append("tifier.Advert").
                    append("isingId").
                    append("Client").toString());

            // Get Advertising Id
            if (clazz != null) {
                LogUtil.i(TAG, "------Getting GAId------");

                Method advertId = clazz.getMethod(new StringBuffer("getA").
                        append("dvert").
                        append("isingId").
                        append("Info").toString(), Context.class);

                advertId.invoke(null, ctx);

                // Get the advertising id info object
                Object adIfo = advertId.invoke(null, ctx);

                // `getId` is looked up on the runtime class of the returned info object, so no
                // static type for that object is needed here.
                Method getId = adIfo.getClass().getMethod("getId");

                Object adId = getId.invoke(adIfo);

                if (adId != null) {
                    adsId = adId.toString();
                }
            } else {
                LogUtil.i(TAG, "------getGAId error, Check Google Play Service is installed or not------");
            }

        } catch (ClassNotFoundException e) {
            // Only the four checked reflective exceptions are caught; after any of them the method
            // falls through and returns `adsId` still holding the empty string.
            LogUtil.w(TAG, "------Could not invoke aIDmethod, ClassNotFoundException------" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtil.w(TAG, "------Could not invoke aIDmethod, NoSuchMethodException------" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.w(TAG, "------Could not invoke aIDmethod, IllegalAccessException------" + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtil.w(TAG, "------Could not invoke aIDmethod, InvocationTargetException------" + e.getMessage());
        }

        LogUtil.i(TAG, "------adsId1 is: " + adsId + " ------");

        return adsId;

    }

}
