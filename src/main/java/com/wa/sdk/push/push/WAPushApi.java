/*
 * Runs the SDK's push handling as one shared instance. init stores an application context, opens a
 * config store and two receipt caches, subscribes to login events, uploads the device token if it
 * is not yet marked uploaded, and replays cached receipts. Firebase data messages from the "WA"
 * source become notifications whose tap broadcasts an internal intent, and the first display sends
 * a "received" receipt. Received receipts and opened confirmations run as WAExecutor tasks. Their
 * result handlers cache failures by message id and reschedule them ten minutes later on a
 * main-thread handler, up to a retry limit. LoginStateObserver writes loggedIn and reads
 * initialized directly.
 */
package com.wa.sdk.push.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.push.PushLogTag;
import com.wa.sdk.push.PushSdkInfo;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.observer.WAUserObserver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, built lazily by getInstance behind a private constructor, so the
 * preference stores, the flags and notificationCounter are shared by the whole process.
 */
public final class WAPushApi implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final int googleServiceErrorRequestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleServiceError.toRequestCode();

    private static WAPushApi instance = null;

    /**
     * A weak reference keeps the singleton from pinning the application context; ensureAppContext
     * replaces it when it has been cleared.
     */
    private WeakReference appContext;
    /**
     * Holds the device token and the "uploaded" flag. onDeviceTokenRefresh can create it before
     * init runs, which is why init only creates it when it is null.
     */
    WASharedPrefHelper configPrefs = null;
    /**
     * Both caches map a message id to a JSON string with messageId and times; the opened cache
     * also stores actionType. The result handlers return early while these are null, that is
     * before init.
     */
    WASharedPrefHelper receiptCachePrefs = null;
    WASharedPrefHelper openedCachePrefs = null;

    /**
     * Delayed retries are posted to the main looper; they only re-queue work, and the network
     * calls themselves run on WAExecutor.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    boolean initialized = false;
    /**
     * Set true when an upload task is queued, so that init and token refresh do not queue a second
     * upload while one is outstanding. In this class it goes back to false only when an empty
     * token is passed to uploadDeviceToken.
     */
    boolean tokenSyncing = false;
    boolean loggedIn = false;

    private boolean suspended = false;
    private boolean ready = false;
    /**
     * The cast keeps the low 32 bits of the clock, so the start value can be negative. It is
     * incremented once per notification shown and serves as both the PendingIntent request code
     * and the notification id.
     */
    private int notificationCounter = (int) System.currentTimeMillis();

    /**
     * Built with this instance so that login callbacks can update loggedIn; it is registered in
     * init.
     */
    private WAUserObserver userObserver = new LoginStateObserver(this);

    private WAPushApi() {

    }

    /**
     * Locking on the class object means concurrent first calls still construct a single instance.
     */
    public static WAPushApi getInstance() {
        synchronized (WAPushApi.class) {
            if (null == instance) {
                instance = new WAPushApi();
            }
            return instance;
        }
    }

    /**
     * A second call only refreshes the context. initialized is set before the token upload and
     * resendCachedReceipts, because confirmOpenedMessage calls init when initialized is false, and
     * replaying opened receipts would otherwise re-enter init.
     */
    public void init(Context context) {
        if (initialized) {
            ensureAppContext(context);
            return;
        }
        appContext = new WeakReference<>(context.getApplicationContext());

        // configPrefs may already exist if a token refresh arrived before init.
        if (null == configPrefs) {
            configPrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_push_config");
        }
        receiptCachePrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_push_receive_receipt_cache");
        openedCachePrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_push_receive_opened_cache");

        // When no user component is returned, no observer is registered and loggedIn stays false.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null != user) {
            user.registerUserObserver(userObserver);
        }

        initialized = true;

        // The upload is skipped while a sync is pending or once the token is marked uploaded. A
        // stored token is preferred, and Firebase is asked only when none is stored. For example,
        // on a first launch with nothing stored, getToken is called; if it returns nothing,
        // uploadDeviceToken receives an empty value and queues no task.
        if (!tokenSyncing && !configPrefs.getBoolean("wa_sdk_token_uploaded", false)) {
            String deviceToken = configPrefs.getString("wa_sdk_push_device_token", "");
            if (StringUtil.isEmpty(deviceToken)) {
                try {
                    // If getToken throws, the exception is logged and deviceToken keeps the value
                    // read from prefs.
                    deviceToken = FirebaseInstanceId.getInstance().getToken();
                } catch (Exception e) {
                    LogUtil.e(PushLogTag.LOG_TAG, LogUtil.getStackTrace(e));
                }
                if (!StringUtil.isEmpty(deviceToken)) {
                    // A freshly fetched token is stored as not yet uploaded, so a later init tries
                    // again unless the flag has been set true in between.
                    configPrefs.saveBoolean("wa_sdk_token_uploaded", false);
                    configPrefs.saveString("wa_sdk_push_device_token", deviceToken);
                }
            }
            uploadDeviceToken(deviceToken);
        }

        // Replays receipts cached by earlier failed attempts, which may come from a previous
        // process, since the posted retries live only in memory.
        resendCachedReceipts(context);
    }

    /**
     * Returns "" before init even if onDeviceTokenRefresh has already stored a token.
     */
    String getDeviceToken() {
        if (!initialized) {
            return "";
        }
        return configPrefs.getString("wa_sdk_push_device_token", "");
    }

    /**
     * Can run before init, so it builds configPrefs from the given context. Every non-empty token
     * is stored as not uploaded. If an upload is already in progress, the new token is only
     * stored, and it is left for a later init to upload while the flag stays false.
     */
    void onDeviceTokenRefresh(Context context, String deviceToken) {
        LogUtil.d(PushLogTag.LOG_TAG, "WAPushApi----onDeviceTokenRefresh, token=" + deviceToken);
        if (StringUtil.isEmpty(deviceToken)) {
            return;
        }
        if (null == configPrefs) {
            configPrefs = WASharedPrefHelper.newInstance(context, "wa_sdk_push_config");
        }
        configPrefs.saveBoolean("wa_sdk_token_uploaded", false);
        configPrefs.saveString("wa_sdk_push_device_token", deviceToken);

        if (!tokenSyncing) {
            uploadDeviceToken(deviceToken);
        }
    }

    void onMessageReceived(Context context, RemoteMessage message) {
        LogUtil.d("WAPushReceiver", "2onMessageReceived");
        if (null == message) {
            return;
        }
        Map<String, String> data = message.getData();
        // Only data payloads are handled; a message with no data entries is logged and dropped
        // without a notification or a receipt.
        if ((null == data) || data.isEmpty()) {
            LogUtil.e(PushLogTag.LOG_TAG, "Parse message error: Message data payload is empty");
            return;
        }
        LogUtil.d(PushLogTag.LOG_TAG, "Message data payload: " + data);

        // Any other msgSource, including a missing one, is logged and ignored.
        if ("WA".equals(data.get("msgSource"))) {
            String messageId = data.get("msgId");
            String title = data.get("title");
            String body = data.get("content");
            String iconName = data.get("icon");
            String notificationDefaults = data.get("alertType");
            String extInfo = data.get("extInfo");

            // Each extInfo key is copied into the data map as a string and overwrites a payload
            // key of the same name. For example, extInfo {"actionType":"3"} makes showNotification
            // treat the message as a token check and return. If the JSON does not parse, no keys
            // are merged.
            if (!StringUtil.isEmpty(extInfo)) {
                try {
                    JSONObject extInfoJson = new JSONObject(extInfo);
                    Iterator<String> keys = extInfoJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        data.put(key, extInfoJson.optString(key, ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // firstCall is true here, so showNotification sends the received receipt.
            showNotification(context, message.getFrom(), messageId, message.getSentTime(), message.getCollapseKey(), title, body, iconName, notificationDefaults, data, true);
        } else {
            LogUtil.e(PushLogTag.LOG_TAG, "Message source only support WA");
        }
    }

    /**
     * Calls init first so that openedCachePrefs exists, because onOpenedReceiptResult returns at
     * once while it is null. The device details, the signature and the POST all run in one
     * WAExecutor task, off the calling thread.
     */
    void confirmOpenedMessage(final Context context, final String messageId, final String actionTypeStr, final int sendTimes) {
        if (!initialized) {
            init(context);
        }
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                String versionName = "";
                try {
                    // If the package lookup fails, versionName stays "" in both the signed string
                    // and the parameters.
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String language = WAUtil.getCurrentLanguage(context);
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String carrierName = telephonyManager.getNetworkOperatorName();
                // Network code: 0 means no current network, 1 means Wi-Fi, and 2 means any other
                // type.
                int wifi;
                NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
                if (null == networkInfo) {
                    wifi = 0;
                } else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                    wifi = 1;
                } else {
                    wifi = 2;
                }
                String gaid = getGoogleAdsId(context);

                String cpsChannel = WASdkProperties.getInstance().getChannel();

                // The signed input is the concatenation of these values in exactly this order,
                // with cpsChannel appended only when it is non-empty. Changing the order or the
                // set of values changes osign.
                StringBuilder signString = new StringBuilder();
                signString.append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey())
                        .append(PushSdkInfo.SDK_VERSION)
                        .append(WASdkProperties.getInstance().getClientId())
                        .append(WASdkProperties.getInstance().getUserId())
                        .append(messageId)//消息ID
                        .append(StringUtil.isEmpty(actionTypeStr) ? "" : actionTypeStr)//消息类型actionType
                        .append(Build.VERSION.SDK_INT)//osVersion
                        .append(Build.VERSION.RELEASE)//systemVersion
                        .append(versionName)//appVersion
                        .append(0)//deeplinkType
                        .append("")//deeplink
                        .append(language)
                        .append(carrierName)
                        .append(wifi)
                        .append(WAUtil.getDeviceId(context))//imei
                        .append(WAUtil.getMac(context))//mac
                        .append("")//idfa
                        .append("")//idfv
                        .append(gaid)//adsId
                        .append(WAUtil.getAndroidId(context))//androidId
                        .append(Build.MODEL)//deviceName
                        .append(WAUtil.getDeviceType())//deviceType
                        .append(Build.MODEL);//model
                if (!StringUtil.isEmpty(cpsChannel)) {
                    signString.append(cpsChannel);
                }
                signString.append("");
                // If the hash algorithm is unavailable, the error is logged and osign stays null;
                // the request is still sent.
                String osign = null;
                try {
                    osign = WAUtil.getMD5Hex(signString.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(PushLogTag.LOG_TAG, "WAPushApi--Open notification get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(PushLogTag.LOG_TAG, "WAPushApi--Open notification sign:" + osign);

                // A TreeMap keeps the parameters sorted by key name.
                SortedMap<String, Object> params = new TreeMap<>();
                params.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params.put("sdkId", WASdkProperties.getInstance().getSdkId());
                params.put("sdkVer", PushSdkInfo.SDK_VERSION);
                params.put("os", WASdkProperties.getInstance().getOS());
                params.put("clientId", WASdkProperties.getInstance().getClientId());
                params.put("userId", WASdkProperties.getInstance().getUserId());
                params.put("osVersion", WAUtil.getClientOsVersion());
                params.put("systemVersion", Build.VERSION.RELEASE);
                params.put("appVersion", versionName);
                params.put("msgId", messageId);
                params.put("actionType", StringUtil.isEmpty(actionTypeStr) ? "" : actionTypeStr);//消息类型actionType
                params.put("deeplinkType", 0);
                params.put("deeplink", "");
                params.put("language", WAUtil.getCurrentLanguage(context));
                params.put("carrier", carrierName);
                params.put("wifi", wifi);
                params.put("imei", WAUtil.getDeviceId(context));
                params.put("mac", WAUtil.getMac(context));
                params.put("idfa", "");
                params.put("idfv", "");
                params.put("adsId", gaid);
                params.put("androidId", WAUtil.getAndroidId(context));
                params.put("deviceName", Build.MODEL);
                params.put("deviceType", WAUtil.getDeviceType());
                params.put("deviceBrand", Build.BRAND);
                params.put("model", Build.MODEL);
                if (!StringUtil.isEmpty(cpsChannel)) {
                    params.put("cpsChannel", cpsChannel);
                }
                params.put("extInfo", "");
                params.put("osign", osign);

                try {
                    // The confirmation counts as a success only when the HTTP code is 200 and the
                    // JSON body's code is 200. Every other path, including an IO or JSON
                    // exception, reports failure with the same sendTimes, and
                    // onOpenedReceiptResult decides whether to retry.
                    HttpResult result = HttpRequest.httpPostRequest(PushLogTag.LOG_TAG,
                            WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/push_message/open_message_confirm.do",
                            params);
                    String respData = (String) result.getResponseData();
                    LogUtil.d(PushLogTag.LOG_TAG, "WAPushApi--Open notification response data:" + respData);
                    if (200 == result.getResponseCode()) {
                        JSONObject respJson = new JSONObject(respData);
                        int rt = respJson.optInt("code");
                        String message = respJson.optString("msg");
                        if (200 == rt) {
                            LogUtil.i(PushLogTag.LOG_TAG, "WAPushApi--Open notification request success: " + message);
                            onOpenedReceiptResult(context, true, messageId, actionTypeStr, sendTimes);
                        } else {
                            LogUtil.e(PushLogTag.LOG_TAG, "WAPushApi--Open notification request error: " + message);
                            onOpenedReceiptResult(context, false, messageId, actionTypeStr, sendTimes);
                        }
                    } else {
                        // A non-200 response body is still parsed as JSON; if it is not JSON, the
                        // catch below reports the failure.
                        JSONObject errorJson = new JSONObject(respData);
                        int rt = errorJson.optInt("code");
                        String message = errorJson.optString("msg");
                        LogUtil.e(PushLogTag.LOG_TAG, "WAPushApi--Open notification error code: " + rt + " message:" + message);
                        onOpenedReceiptResult(context, false, messageId, actionTypeStr, sendTimes);
                    }
                } catch (IOException | JSONException e) {
                    LogUtil.e(PushLogTag.LOG_TAG, "WAPushApi--Open notification exception: " + LogUtil.getStackTrace(e));
                    onOpenedReceiptResult(context, false, messageId, actionTypeStr, sendTimes);
                }
            }
        });
    }

    private void ensureAppContext(Context context) {
        if ((null == appContext) || (null == appContext.get())) {
            appContext = new WeakReference<>(context.getApplicationContext());
        }
    }

    /**
     * An empty token queues nothing and clears tokenSyncing, so a later call can try again.
     */
    private void uploadDeviceToken(String deviceToken) {
        if (StringUtil.isEmpty(deviceToken)) {
            tokenSyncing = false;
        } else {
            tokenSyncing = true;
            WAExecutor.getInstance().addExecTask(new RefreshTokenTask(this, deviceToken));
        }
    }

    /**
     * sendTimes counts earlier attempts: showNotification starts at 0, and cached replays pass the
     * stored times.
     */
    void sendReceivedReceipt(final String messageId, final int sendTimes) {
        WAExecutor.getInstance().addExecTask(new ReceiptTask(this, messageId, sendTimes));
    }

    /**
     * Each cached entry is sent again with its stored times, defaulting to 1, and stays cached
     * until a result handler removes it. An entry whose JSON does not parse is deleted, so it
     * cannot fail again at every init. The values are read as strings because the handlers store
     * them with saveString.
     */
    private void resendCachedReceipts(Context context) {
        if (receiptCachePrefs != null) {
            Map<String, ?> data = receiptCachePrefs.getAll();
            if ((null != data) && !data.isEmpty()) {
                for (Map.Entry<String, ?> entry : data.entrySet()) {
                    String jsonDataStr = (String) entry.getValue();
                    if (!StringUtil.isEmpty(jsonDataStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonDataStr);
                            sendReceivedReceipt(jsonObject.optString("messageId"), jsonObject.optInt("times", 1));
                        } catch (JSONException e) {
                            LogUtil.e(PushLogTag.LOG_TAG, "WAPushApi--checkReceiptCache, Received receipt data parse error!");
                            receiptCachePrefs.remove(entry.getKey());
                        }
                    }
                }
            }
        }

        if (openedCachePrefs != null) {
            Map<String, ?> data = openedCachePrefs.getAll();
            if ((null != data) && !data.isEmpty()) {
                for (Map.Entry<String, ?> entry : data.entrySet()) {
                    String jsonDataStr = (String) entry.getValue();
                    if (!StringUtil.isEmpty(jsonDataStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonDataStr);
                            confirmOpenedMessage(context, jsonObject.optString("messageId"), jsonObject.optString("actionType"), jsonObject.optInt("times", 1));
                        } catch (JSONException e) {
                            LogUtil.e(PushLogTag.LOG_TAG, "WAPushApi--checkReceiptCache, Opened receipt data parse error!");
                            openedCachePrefs.remove(entry.getKey());
                        }
                    }
                }
            }
        }
    }

    /**
     * Success removes the cached entry. When a failure happens while online, an attempt with
     * sendTimes below 3 stores times as sendTimes + 1 and posts a RetryTask with the current
     * sendTimes; at 3 or above the entry is dropped. When offline, it caches the entry with times
     * unchanged. An empty messageId, or a call before init, changes nothing.
     */
    final void onReceivedReceiptResult(boolean success, final String messageId, final int sendTimes) {
        if ((null == receiptCachePrefs) || (StringUtil.isEmpty(messageId))) {
            return;
        }

        if (success) {
            if (receiptCachePrefs.contains(messageId)) {
                receiptCachePrefs.remove(messageId);
            }
        } else {
            if (WANetworkManager.getInstance().isNetworkConnected()) {
                if (sendTimes < 3) {
                    // retry
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("messageId", messageId);
                        jsonObject.putOpt("times", sendTimes + 1);

                        receiptCachePrefs.saveString(messageId, jsonObject.toString());

                        // 10 * 60 * 1000 is 600000 ms, ten minutes. The posted task is lost if the
                        // process ends, and then the cached entry is what resendCachedReceipts
                        // replays at the next init.
                        handler.postDelayed(new RetryTask(this, messageId, sendTimes), 10 * 60 * 1000);
                    } catch (JSONException e) {
                        LogUtil.e(PushLogTag.LOG_TAG, "WAPushApi--onSendReceivedReceiptResult, package cache data error");
                    }
                } else {
                    // giveup
                    if (receiptCachePrefs.contains(messageId)) {
                        receiptCachePrefs.remove(messageId);
                    }
                }
            } else {
                // network abnormal, retry wait 10 mins
                try {
                    // The unchanged times is what resendCachedReceipts uses if the process
                    // restarts before the delayed retry runs.
                    receiptCachePrefs.saveString(messageId, new JSONObject().putOpt("messageId", messageId).putOpt("times", sendTimes).toString());
                } catch (JSONException e) {
                    LogUtil.e(PushLogTag.LOG_TAG, "WAPushApi--onSendReceivedReceiptResult, package cache data error");
                }
                handler.postDelayed(new Runnable() {
                    // An offline retry keeps the same sendTimes, so waiting for the network never
                    // uses up attempts. It fires only if messageId is still cached, as this path
                    // caches it.
                    @Override
                    public void run() {
                        if (receiptCachePrefs.contains(messageId)) {
                            sendReceivedReceipt(messageId, sendTimes);
                        }
                    }
                }, 10 * 60 * 1000);
            }
        }
    }

    /**
     * Works like onReceivedReceiptResult but keeps actionType so that a retry sends the same
     * confirmation. For example, if every online attempt fails, the calls go 0, 1, 2 and 3, and
     * the failure at 3 removes the entry, so there are at most four online attempts.
     */
    final void onOpenedReceiptResult(final Context context, boolean success, final String messageId, final String actionType, final int sendTimes) {
        if ((null == openedCachePrefs) || (StringUtil.isEmpty(messageId))) {
            return;
        }

        if (success) {
            if (openedCachePrefs.contains(messageId)) {
                openedCachePrefs.remove(messageId);
            }
        } else {
            if (WANetworkManager.getInstance().isNetworkConnected()) {
                if (sendTimes < 3) {
                    // retry
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("messageId", messageId);
                        jsonObject.putOpt("actionType", actionType);
                        jsonObject.putOpt("times", sendTimes + 1);

                        openedCachePrefs.saveString(messageId, jsonObject.toString());

                        // The retry is skipped if the entry is gone, for example because another
                        // attempt for the same message succeeded during the ten-minute wait.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (openedCachePrefs.contains(messageId)) {
                                    confirmOpenedMessage(context, messageId, actionType, sendTimes + 1);
                                }
                            }
                        }, 10 * 60 * 1000);
                    } catch (JSONException e) {
                        LogUtil.e(PushLogTag.LOG_TAG, "WAPushApi--onSendReceivedReceiptResult, package cache data error");
                    }
                } else {
                    // giveup
                    if (openedCachePrefs.contains(messageId)) {
                        openedCachePrefs.remove(messageId);
                    }
                }
            } else {
                // network abnormal, retry wait 10 mins
                try {
                    // Offline failures cache and retry with times unchanged, so waiting for the
                    // network never uses up attempts.
                    openedCachePrefs.saveString(messageId, new JSONObject().putOpt("messageId", messageId).putOpt("actionType", actionType).putOpt("times", sendTimes).toString());
                } catch (JSONException e) {
                    LogUtil.e(PushLogTag.LOG_TAG, "WAPushApi--onSendReceivedReceiptResult, package cache data error");
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (openedCachePrefs.contains(messageId)) {
                            confirmOpenedMessage(context, messageId, actionType, sendTimes);
                        }
                    }
                }, 10 * 60 * 1000);
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int code) {
        // ignore this error right now;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // ignore this error right now;
    }

    /**
     * Returns "" unless the GOOGLE CORE component is both supported and created. The result feeds
     * both the signed string and the adsId parameter.
     */
    final String getGoogleAdsId(Context context) {
        if (WASdkProperties.getInstance().isComponentSupported("GOOGLE", "CORE")) {
            WAICore googleCore = (WAICore) WAComponentFactory.createComponent("GOOGLE", "CORE");
            if (null != googleCore) {
                return googleCore.getGGAdvertisingId(context);
            }
        }
        return "";
    }

    /**
     * Show a notification when get message payload.
     *
     * @param context        Context
     * @param from           Application service's sender ID
     * @param msgId          A unique ID for each message
     * @param sentTime       Time at which the message was sent, in milliseconds since the UNIX epoch
     * @param collapseKey    The collapse key of this message
     * @param title          The title of notification
     * @param content        The content of notification
     * @param iconName       Specify a drawable resource for notification's icon
     * @param notifyDefaults Add sound, vibrate, LED functions for notification
     *                       - empty: Use all defaults
     *                       - 0: None of below
     *                       - 2: Use sound
     *                       - 4: Vibrate
     *                       - 8: Enable LED
     * @param data           Other data in message payload
     * @param firstCall      Send receipt only in first call, otherwise ignore the messageId
     */
    private void showNotification(final Context context, String from, String msgId, long sentTime, String collapseKey, String title, String content, String iconName, String notifyDefaults,
                                  Map data, boolean firstCall) {
        LogUtil.d(PushLogTag.LOG_TAG, "WAPushApi-showNotification, Id: " + msgId + "From: " + from + "\nTitle: " + title + "\nBody: " + content);
        // Nothing is shown and no receipt is sent for an empty payload.
        if ((null == data) || data.isEmpty()) {
            return;
        }
        LogUtil.d(PushLogTag.LOG_TAG, "WAPushApi-Message data payload: " + data);

        // Defaults to 2 when actionType is missing or not numeric; for example "abc" throws
        // NumberFormatException and leaves 2.
        int actionType = 2;

        try {
            String actionTypeStr = (String) data.get("actionType");
            if (!StringUtil.isEmpty(actionTypeStr)) {
                actionType = Integer.valueOf(actionTypeStr);
            }
        } catch (NumberFormatException e) {
            LogUtil.d(PushLogTag.LOG_TAG, "WAPushApi--Parse action type error");
        }

        // action type 3 only verifies the firebase token
        if (3 == actionType) {
            LogUtil.d(PushLogTag.LOG_TAG, "WAPushApi-Received a message witch verify firebase token");
            return;
        }

        // The receipt is queued before the notification is built, and only when there is a message
        // id to report.
        if (firstCall) {
            if (!StringUtil.isEmpty(msgId)) {
                sendReceivedReceipt(msgId, 0);//first send receipt
            }
        }

        // Every payload entry, including merged extInfo keys, is put after the four fixed keys, so
        // a payload key with the same name replaces the fixed value in the broadcast extras.
        Bundle passBundle = new Bundle();
        passBundle.putString("from", from);
        passBundle.putString("msgId", msgId);
        passBundle.putLong("sent_time", sentTime);
        passBundle.putString("collapse_key", collapseKey);
        for (Map.Entry<String, String> entry : ((Set<Map.Entry>) data.entrySet())) {
            passBundle.putString(entry.getKey(), entry.getValue());
        }
        Intent openIntent = new Intent("com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in the
        // stopped state.
        openIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        openIntent.putExtras(passBundle);
        // The request code differs for each notification, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras of an earlier notification's PendingIntent with this message's
        // data.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationCounter, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        ApplicationInfo appInfo = context.getApplicationInfo();
        // The application icon is the default; a named drawable replaces it only when
        // getIdentifier finds it, meaning a non-zero id.
        int iconId = appInfo.icon;
        if (!StringUtil.isEmpty(iconName)) {
            iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            if (0 == iconId) {
                iconId = appInfo.icon;
                LogUtil.e(PushLogTag.LOG_TAG, "WAPushApi-Icon resource named \"" + iconName + "\" not found, use default icon");
            }
        }
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // alertType is a bit mask: 2 adds sound, 4 adds vibration and 8 adds lights. For example,
        // "6" gives sound plus vibration, and "1" sets no defaults. "0" skips setDefaults and
        // keeps the builder's own setting. An empty or non-numeric value uses DEFAULT_ALL.
        if (StringUtil.isEmpty(notifyDefaults)) {
            //==== use DEFAULT_ALL ====
            notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            try {
                int notificationDefaults = Integer.valueOf(notifyDefaults);
                if (0 != notificationDefaults) {
                    int defaults = 0;
                    if (2 == (notificationDefaults & 2)) {
                        defaults |= Notification.DEFAULT_SOUND;
                    }
                    if (4 == (notificationDefaults & 4)) {
                        defaults |= Notification.DEFAULT_VIBRATE;
                    }
                    if (8 == (notificationDefaults & 8)) {
                        defaults |= Notification.DEFAULT_LIGHTS;
                    }
                    notifyBuilder.setDefaults(defaults);
                }
            } catch (NumberFormatException ex) {
                LogUtil.e(PushLogTag.LOG_TAG, "WAPushApi-Parse alert type error:" + LogUtil.getStackTrace(ex));
                //==== use DEFAULT_ALL ====
                notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
            }
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and above a notification needs a channel. Every notification here uses the
        // same channel id with low importance, and the channel is created on each call.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "wing_channel_01";
            notifyBuilder.setChannelId(channelId);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "WING", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The same counter value as the PendingIntent request code above. It starts from the clock
        // time for each new instance, so ids from a previous process are not reused.
        notificationManager.notify(notificationCounter++, notifyBuilder.build());
    }
}
