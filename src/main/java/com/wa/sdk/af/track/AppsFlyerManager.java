/*
 * Sends SDK events to AppsFlyer from one shared instance. initialize reads the enable flag and the
 * app key from manifest meta-data, sets up device identifiers and uninstall tracking, starts
 * tracking, and then sends an init event. trackEvent drops events until that setup has succeeded.
 * For each event it works out a channel name, translates default event names and value keys into
 * AppsFlyer's names, and fills in af_revenue. Both translation maps are built once in the
 * constructor.
 */
package com.wa.sdk.af.track;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.af.WAAFConstants;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppsFlyerManager {

    private static AppsFlyerManager instance;

    /**
     * This becomes true only after the meta-data and a non-empty app key are found. Until then,
     * trackEvent discards every event.
     */
    private boolean initialized;
    /**
     * Defaults to true, and the manifest flag also defaults to true when it is absent.
     */
    private boolean trackingEnabled;
    private String appKey;
    /**
     * Maps default event names to AppsFlyer names; it is used only when the event reports a
     * default name for this channel.
     */
    private Map eventNameMap = new HashMap();
    /**
     * Renames default value keys; a key that is not listed passes through unchanged.
     */
    private Map valueKeyMap = new HashMap();

    private AppsFlyerManager() {
        initialized = false;
        trackingEnabled = true;
        initEventNameMap();
        initValueKeyMap();
    }

    public static AppsFlyerManager getInstance() {
        if (instance == null) {
            instance = new AppsFlyerManager();
        }
        return instance;
    }

    public synchronized void initialize(final Activity activity) {
        // The meta-data is read only until a call succeeds. Later calls skip straight to the
        // tracking setup, so startTracking and the init event run again on each call while
        // tracking is enabled.
        if (!initialized) {
            Bundle bundle = WAUtil.getMataDatasFromManifest(activity);
            // An early return leaves initialized false, so a later call tries again.
            if (bundle == null) {
                return;
            }
            trackingEnabled = bundle.getBoolean("com.wa.sdk.track.ENABLE_APPSFLYER", true);
            appKey = bundle.getString("com.wa.sdk.track.APPSFLYER_APP_KEY");
            if (StringUtil.isEmpty(appKey)) {
                return;
            }
            initialized = true;
        }
        if (trackingEnabled) {
            AppsFlyerLib.getInstance().setDeviceTrackingDisabled(false);
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            AppsFlyerLib.getInstance().setCustomerUserId(WACoreProxy.getClientId(activity));

            Resources resources = activity.getResources();
            // getIdentifier returns 0 when the app defines no such string resource, so uninstall
            // tracking is enabled only when the string exists and is non-empty.
            int resId = resources.getIdentifier("google_firebaseSenderId", "string", activity.getPackageName());
            if (resId != 0) {
                String senderId = resources.getString(resId);
                if (!StringUtil.isEmpty(senderId)) {
                    AppsFlyerLib.getInstance().enableUninstallTracking(senderId);
                }
            }

            // The IMEI and Android ID are passed only on API level 19 and above, and only when
            // they are non-empty.
            if (Build.VERSION.SDK_INT >= 19) {
                String imei = WAUtil.getDeviceId(activity);
                if (!StringUtil.isEmpty(imei)) {
                    AppsFlyerLib.getInstance().setImeiData(imei);
                }
                String androidId = WAUtil.getAndroidId(activity);
                if (!StringUtil.isEmpty(androidId)) {
                    AppsFlyerLib.getInstance().setAndroidIdData(androidId);
                }
            }

            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), appKey);
            WACommonProxy.logEvent("APPSFLYER", "startTracking(Application, String)" + appKey,
                    System.currentTimeMillis(), "");

            WAEvent waEvent = new WAEvent.Builder().setDefaultEventName("ghw_af_tracking_init").build();

            // initialized is already true here, so this event passes the first check in
            // trackEvent.
            trackEvent(activity, waEvent);
        }
    }

    public synchronized void setDebugLog(boolean debug) {
        AppsFlyerLib.getInstance().setDebugLog(debug);
    }

    public void trackEvent(Context context, WAEvent waEvent) {
        if (!initialized) {
            Log.d(WAAFConstants.TAG, "AppsFlyerTrack--AppsFlyer uninitialized or disabled");
            return;
        }
        if (!trackingEnabled) {
            Log.d(WAAFConstants.TAG, "WAAFTrack--AppsFlyer tracking was disabled");
            return;
        }

        if (!waEvent.isChannelEnabled("APPSFLYER")) {
            Log.d(WAAFConstants.TAG, "AppsFlyerTrack--AppsFlyer tracking was disabled by event");
            return;
        }


        // The channel-specific name wins over the default name, and an event with neither is
        // dropped.
        String eventName = waEvent.getChannelEventName("APPSFLYER");
        if (StringUtil.isEmpty(eventName)) {
            eventName = waEvent.getDefaultEventName();
        }
        if (StringUtil.isEmpty(eventName)) {
            Log.e(WAAFConstants.TAG, "AppsFlyerTrack--AppsFlyer tracking error: eventName was null");
            return;
        }


        Map values = new HashMap();
        // For example, a default name "ghw_payment" becomes "af_purchase", which then triggers the
        // revenue rule below.
        if (waEvent.isDefaultEventName("APPSFLYER") && eventNameMap.containsKey(eventName)) {
            eventName = (String) eventNameMap.get(eventName);
        }
        fillEventValues(waEvent, values);
        // A purchase without af_revenue copies af_price, so a price of 4.99 yields af_revenue 4.99.
        // Any other event without af_revenue takes the event's channel value.
        if ("af_purchase".equals(eventName) && !values.containsKey("af_revenue") && values.containsKey("af_price")) {
            values.put("af_revenue", values.get("af_price"));
        } else if (!values.containsKey("af_revenue")) {
            values.put("af_revenue", waEvent.getChannelValue("APPSFLYER"));
        }


        // The same final name and values are also written to the SDK's event log with the current
        // time.
        AppsFlyerLib.getInstance().trackEvent(context, eventName, values);
        WACommonProxy.logEvent("APPSFLYER", eventName, System.currentTimeMillis(), values.toString());
    }


    private void fillEventValues(WAEvent waEvent, Map values) {
        // Channel values replace the default values completely; the two sets are never merged.
        Map channelValues = waEvent.getChannelEventValues("APPSFLYER");
        if (channelValues == null) {
            Map commonValues = waEvent.getDefaultEventValues();
            if (commonValues != null) {
                Iterator it = commonValues.keySet().iterator();

                while (it.hasNext()) {
                    String commonKey = (String) it.next();
                    // For example, {"price": 4.99, "level": 3} becomes {"af_price": 4.99,
                    // "af_level": 3}. Keys that map to the same target, such as itemName and
                    // contentType, overwrite one another in HashMap iteration order.
                    if (valueKeyMap.containsKey(commonKey)) {
                        values.put(valueKeyMap.get(commonKey), commonValues.get(commonKey));
                    } else {
                        values.put(commonKey, commonValues.get(commonKey));
                    }
                }
            }
        } else {
            values.putAll(channelValues);
        }
    }

    private void initEventNameMap() {
        eventNameMap.put("ghw_login", "af_login");
        eventNameMap.put("ghw_initiated_payment", "af_initiated_checkout");
        eventNameMap.put("ghw_payment", "af_purchase");
        eventNameMap.put("ghw_level_achieved", "af_level_achieved");
    }

    private void initValueKeyMap() {
        valueKeyMap.put("success", "af_success");
        valueKeyMap.put("level", "af_level");
        valueKeyMap.put("currencyType", "af_currency");
        valueKeyMap.put("itemName", "af_content_type");
        valueKeyMap.put("itemAmount", "af_quantity");
        valueKeyMap.put("score", "af_score");
        valueKeyMap.put("price", "af_price");
        valueKeyMap.put("currencyAmount", "af_revenue");

        valueKeyMap.put("contentType", "af_content_type");
        valueKeyMap.put("contentId", "af_content_id");
        valueKeyMap.put("quantity", "af_quantity");
        valueKeyMap.put("searchString", "af_search_string");
        valueKeyMap.put("description", "af_description");
        valueKeyMap.put("currencyType", "af_currency");

        valueKeyMap.put("iapName", "af_content_type");
        valueKeyMap.put("iapId", "af_content_id");
        valueKeyMap.put("iapAmount", "af_quantity");
        valueKeyMap.put("transactionId", "af_receipt_id");
    }
}
