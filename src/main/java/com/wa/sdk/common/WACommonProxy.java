/*
 * Static facade that routes common SDK calls to components registered under module "CMN" and
 * obtained from WAComponentFactory. General calls such as logging, permissions and the update link
 * go to one component created for name "WINGA" and kept in a static field. Calls that take a
 * componentName first check WASdkProperties for that name, then ask the factory each time without
 * keeping the result. Activity lifecycle callbacks are fanned out to every name registered for
 * "CMN". When a component is missing, the call logs an error and returns null, false or nothing,
 * except getAppUpdateLink, which also reports the error to its callback.
 */
package com.wa.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.wa.sdk.WAActivityAnalytics;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;

import java.util.Map;
import java.util.Set;

public final class WACommonProxy {

    /**
     * Cached "WINGA"/"CMN" component shared by the methods that take no componentName. It stays
     * null until a factory lookup succeeds, so every call retries creation until one does, and
     * once set it is never cleared by this class.
     */
    private static WAICommon mCommonComponent;

    public static void enableLogcat(Activity activity) {
        if (mCommonComponent == null) {
            // On first use the component is created, cached and then sent the call; if the factory
            // returns null, only an error is logged and the request is dropped.
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null)
                Log.e("WA_INTERFACE_3.7.0.1", "Logcat dose not supported");
            else
                mCommonComponent.enableLogcat(activity);
        } else
            mCommonComponent.enableLogcat(activity);
    }

    public static void disableLogcat(Activity activity) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null)
                Log.e("WA_INTERFACE_3.7.0.1", "Logcat dose not supported");
            else
                mCommonComponent.disableLogcat(activity);
        } else
            mCommonComponent.disableLogcat(activity);
    }

    /**
     * Same lazy lookup as enableLogcat; when the component is missing, nothing is written for this
     * tag and text.
     */
    public static void log(String logTag, String logText) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null)
                Log.e("WA_INTERFACE_3.7.0.1", "Logcat dose not supported");
            else
                mCommonComponent.log(logTag, logText);
        } else
            mCommonComponent.log(logTag, logText);
    }

    /**
     * Passes the event fields to the cached component as given; with no component, the event is
     * lost once the error is logged.
     */
    public static void logEvent(String id, String type, long rewardCoins, String desc) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null)
                Log.e("WA_INTERFACE_3.7.0.1", "Logcat dose not supported");
            else
                mCommonComponent.logEvent(id, type, rewardCoins, desc);
        } else
            mCommonComponent.logEvent(id, type, rewardCoins, desc);
    }

    /**
     * Dispatch an {@link android.app.Activity#onActivityResult} result to the registered callbacks
     *
     * @param requestCode code
     * @param resultCode  code
     * @param data        data
     * @return if code consumed
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The four-argument onActivityResult overload uses this return value to decide whether the
        // "CMN" components see the result at all.
        return WACallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Short form of the permission check; with no component the callback is never invoked, so a
     * caller waiting on it gets no answer.
     */
    public static void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, WAPermissionCallback callback) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null)
                Log.e("WA_INTERFACE_3.7.0.1", "Logcat dose not supported");
            else
                mCommonComponent.checkSelfPermission(activity, permission, callback);
        } else
            mCommonComponent.checkSelfPermission(activity, permission, callback);
    }

    /**
     * The long form adds requestPermission, title and desc, which go to the component unchanged,
     * so how they are used depends on the component.
     */
    public static void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, boolean requestPermission, String title, String desc, WAPermissionCallback callback) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null)
                Log.e("WA_INTERFACE_3.7.0.1", "Logcat dose not supported");
            else
                mCommonComponent.checkSelfPermission(activity, permission, requestPermission, title, desc, callback);
        } else
            mCommonComponent.checkSelfPermission(activity, permission, requestPermission, title, desc, callback);
    }

    /**
     * Returns the component's own answer on whether it handled the permission result. It returns
     * false when no component can be created, so callers should read false as not handled.
     */
    public static boolean onRequestPermissionsResult(@NonNull Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.7.0.1", "Logcat dose not supported");

                return false;
            } else
                return mCommonComponent.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        } else
            return mCommonComponent.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void getAppUpdateLink(WACallback callback) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.7.0.1", "Logcat dose not supported");

                // Unlike the other methods here, a missing component is also reported through
                // onError with code 400, and a null callback is skipped.
                if (callback != null)
                    callback.onError(400, "WINGA platform not support module CMN", null, null);
            } else
                mCommonComponent.getAppUpdateLink(callback);
        } else
            mCommonComponent.getAppUpdateLink(callback);
    }

    /**
     * Named lookup: componentName must be registered for "CMN" in WASdkProperties before the
     * factory is asked. The instance is used once and not stored, so mCommonComponent is
     * unaffected.
     */
    public static void floatView(@NonNull Activity activity, String componentName, boolean show) {
        if (WASdkProperties.getInstance().getComponent(componentName, "CMN") == null)
            Log.e("WA_INTERFACE_3.7.0.1", "Common module dose not supported");
        else {
            WAICommon comp = (WAICommon) WAComponentFactory.createComponent(componentName, "CMN");
            if (comp == null)
                Log.e("WA_INTERFACE_3.7.0.1", "Logcat dose not supported");
            else
                comp.floatView(activity, show);
        }
    }

    /**
     * Uses the same two-stage check as floatView, where an unregistered name and a failed factory
     * lookup log different messages; in both cases no announcement is requested.
     */
    public static void getAnnouncementInfo(@NonNull Activity activity, String componentName) {
        if (WASdkProperties.getInstance().getComponent(componentName, "CMN") == null)
            Log.e("WA_INTERFACE_3.7.0.1", "Common module dose not supported");
        else {
            WAICommon comp = (WAICommon) WAComponentFactory.createComponent(componentName, "CMN");
            if (comp == null)
                Log.e("WA_INTERFACE_3.7.0.1", "Logcat dose not supported");
            else
                comp.getAnnouncementInfo(activity);
        }
    }

    /**
     * Returns the component's ad page object, or null when the name is unregistered or its
     * component cannot be created, so callers must null-check the result.
     */
    public static WAActivityAdPage getActivityAdPage(@NonNull Activity activity, String componentName, WACallback callback) {
        if (WASdkProperties.getInstance().getComponent(componentName, "CMN") == null) {
            Log.e("WA_INTERFACE_3.7.0.1", "Common module dose not supported");
            return null;
        } else {
            WAICommon comp = (WAICommon) WAComponentFactory.createComponent(componentName, "CMN");
            if (comp == null) {
                Log.e("WA_INTERFACE_3.7.0.1", "Logcat dose not supported");
                return null;
            } else
                return comp.getActivityAdPage(activity, callback);
        }
    }

    /**
     * Same null-returning contract as getActivityAdPage, applied to the analytics object.
     */
    public static WAActivityAnalytics getActivityAnalytics(@NonNull Activity activity, String componentName) {
        if (WASdkProperties.getInstance().getComponent(componentName, "CMN") == null) {
            Log.e("WA_INTERFACE_3.7.0.1", "Common module dose not supported");
            return null;
        } else {
            WAICommon comp = (WAICommon) WAComponentFactory.createComponent(componentName, "CMN");
            if (comp == null) {
                Log.e("WA_INTERFACE_3.7.0.1", "Logcat dose not supported");
                return null;
            } else
                return comp.getActivityAnalytics(activity);
        }
    }

    /**
     * Lifecycle fan-out: every name registered for "CMN" is looked up in the key order of the
     * returned map and receives the callback. Names whose factory lookup returns null are skipped
     * with no log.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        Map<String, ?> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            // The cast assumes every registered "CMN" component is a WAICommon; any other non-null
            // type would throw ClassCastException here.
            WAICommon waiCommon = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (waiCommon != null)
                waiCommon.onCreate(activity, savedInstanceState);
        }
    }

    /**
     * Same loop as onCreate, forwarding onStart to each registered "CMN" component.
     */
    public static void onStart(Activity activity) {
        Map<String, ?> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon waiCommon = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (waiCommon != null)
                waiCommon.onStart(activity);
        }
    }

    /**
     * Same loop, forwarding onResume.
     */
    public static void onResume(Activity activity) {
        Map<String, ?> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon waiCommon = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (waiCommon != null)
                waiCommon.onResume(activity);
        }
    }

    /**
     * Same loop, forwarding onPause.
     */
    public static void onPause(Activity activity) {
        Map<String, ?> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon waiCommon = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (waiCommon != null)
                waiCommon.onPause(activity);
        }
    }

    /**
     * Same loop, forwarding onStop.
     */
    public static void onStop(Activity activity) {
        Map<String, ?> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon waiCommon = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (waiCommon != null)
                waiCommon.onStop(activity);
        }
    }

    /**
     * Same loop, forwarding onRestart.
     */
    public static void onRestart(Activity activity) {
        Map<String, ?> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon waiCommon = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (waiCommon != null)
                waiCommon.onRestart(activity);
        }
    }

    /**
     * Same loop, passing the new Intent to each component.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        Map<String, ?> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon waiCommon = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (waiCommon != null)
                waiCommon.onNewIntent(activity, intent);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Callbacks registered with WACallbackManager get the result first, and components are
        // asked only when none of them consumed it. For example, if the manager returns true for a
        // requestCode, no component's onActivityResult runs for that code.
        if (!onActivityResult(requestCode, resultCode, data)) {
            Map<String, ?> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
            Set<String> names = components.keySet();
            for (String name : names) {
                WAICommon waiCommon = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
                if (waiCommon != null)
                    waiCommon.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Same loop as onCreate, forwarding onDestroy to each registered "CMN" component.
     */
    public static void onDestroy(Activity activity) {
        Map<String, ?> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon waiCommon = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (waiCommon != null)
                waiCommon.onDestroy(activity);
        }
    }

}
