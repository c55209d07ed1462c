/*
 * Gives static access to payment by resolving "PAY" components through WAComponentFactory. Some
 * calls fan out to every configured pay component: the availability check, initialize,
 * entryPayInit and onDestroy. Inventory, pay and payUI always go to the "WINGA" platform, and
 * balance queries go to the channel named by the caller. initialize keeps the caller's callback in
 * a static field, so only the first component to answer reaches the caller.
 */
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;

import java.util.Map;
import java.util.SortedMap;

public final class WAPayProxy {
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 milliseconds, which is seven days.
     */
    public static final long ORDER_EFFECTIVE_TIME = 7 * 24 * 60 * 60 * 1000L;
    /**
     * Static and cleared after the first outcome, so the caller is told at most once; a second
     * initialize call replaces the callback still waiting.
     */
    static WACallback mInitCallback = null;

    /**
     * This returns true only if WINGA is configured and available and at least one other pay
     * component is available. For example, with WINGA available and one other channel that is
     * unavailable, the result is false.
     */
    public static boolean isPayServiceAvailable(Context context) {
        SortedMap<String, WAComponent> componentList = WASdkProperties.getInstance()
                .getComponentsByModule("PAY");
        if (componentList.isEmpty()) {
            return false;
        }
        if (!componentList.containsKey("WINGA")) {
            return false;
        }
        WAIPay apiSdk = (WAIPay) WAComponentFactory.createComponent("WINGA",
                "PAY");
        if (apiSdk == null || !apiSdk.isPayServiceAvailable(context)) {
            return false;
        }
        // Removing WINGA means the loop below checks only the other channels.
        componentList.remove("WINGA");
        for (WAComponent component : componentList.values()) {
            WAIPay apiChannel = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(),
                    component.getModule());
            if (apiChannel != null && apiChannel.isPayServiceAvailable(context)) {
                return true;
            }
        }
        return false;
    }

    public static void initialize(Context context, WACallback callback) {
        mInitCallback = callback;
        Map<String, WAComponent> componentList = WASdkProperties.getInstance()
                .getComponentsByModule("PAY");
        // With no pay components, the caller gets CODE_API_NOT_SUPPORTED right away.
        if (componentList.isEmpty()) {
            if (mInitCallback != null) {
                mInitCallback.onError(WACallback.CODE_API_NOT_SUPPORTED,
                        "Payment api not supported!", null, null);
                mInitCallback = null;
            }
            return;
        }
        // Every component is initialized. For example, if component A reports an error before
        // component B succeeds, the caller receives only A's onError, because mInitCallback is
        // null by the time B answers.
        for (WAComponent component : componentList.values()) {
            final WAIPay payApi = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(),
                    component.getModule());
            // Components the factory cannot create are skipped without any report.
            if (payApi != null) {
                payApi.initialize(context, new WACallback<WAResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WAResult result) {
                        if (mInitCallback != null) {
                            mInitCallback.onSuccess(code, msg, result);
                            mInitCallback = null;
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (mInitCallback != null) {
                            mInitCallback.onCancel();
                            mInitCallback = null;
                        }
                    }

                    @Override
                    public void onError(int code, String error, WAResult result, Throwable e) {
                        if (mInitCallback != null) {
                            mInitCallback.onError(code, error, result, e);
                            mInitCallback = null;
                        }
                    }
                });
            }
        }
    }

    public static void queryInventory(WACallback callback) {
        // Inventory comes from WINGA alone; a load failure is reported with code 400, not
        // CODE_API_NOT_SUPPORTED.
        WAIPay api = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (api == null) {
            if (callback != null) {
                callback.onError(400,
                        "Pay api not supported for" + "WINGA" + " platform : load api failed", null, null);
            }
            return;
        }
        api.queryInventory(callback);
    }

    public static void pay(Activity activity, String productId, String extra, WACallback callback) {
        WAIPay api = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (api == null) {
            if (callback != null) {
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED,
                        "Pay api not supported: load api failed", null, null);
            }
            return;
        }
        api.pay(activity, productId, extra, callback);
    }

    /**
     * This resolves WINGA just as pay does and forwards to the component's pay method; only the
     * error text on a failed load differs.
     */
    public static void payUI(final Activity activity, String productId, String extra, final WACallback callback){
        WAIPay api = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (api == null) {
            if (callback != null) {
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED,
                        "Pay api not supported ui pay : load api failed", null, null);
            }
            return;
        }
        api.pay(activity, productId, extra, callback);
    }

    public static void entryPayInit(final Activity activity, Intent intent) {
        Map<String, WAComponent> componentList = WASdkProperties.getInstance()
                .getComponentsByModule("PAY");
        // Each configured component gets the entry activity and intent; there is no callback, and
        // components that fail to load are skipped.
        for (WAComponent component : componentList.values()) {
            WAIPay apiSdk = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(),
                    component.getModule());
            if (apiSdk != null) {
                apiSdk.entryPayInit(activity, intent);
            }
        }
    }

    /**
     * query channel balance
     *
     * @param channel  channel name
     * @param callback WACallback
     */
    public static void queryChannelBalance(String channel, WACallback callback) {
        // The channel name is used as the platform key, paired with the "PAY" module.
        WAIPay apiSdk = (WAIPay) WAComponentFactory.createComponent(channel, "PAY");
        if (apiSdk == null) {
            if (callback != null) {
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED,
                        String.format("Pay api not supported by channel %s", channel), null, null);
            }
            return;
        }
        apiSdk.queryChannelBalance(callback);
    }

    public static void onDestroy() {
        Map<String, WAComponent> componentList = WASdkProperties.getInstance()
                .getComponentsByModule("PAY");
        // Each pay component the factory can create is asked to release its resources; the proxy
        // keeps no component references of its own.
        for (WAComponent component : componentList.values()) {
            WAIPay apiSdk = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(),
                    component.getModule());
            if (apiSdk != null) {
                apiSdk.onDestroy();
            }
        }
    }
}
