/*
 * Fetches the SDK's online configuration from the server, caches it in a preferences file and
 * serves it to the rest of the SDK. initialize creates the preferences helper and starts a refresh
 * through a ConfigFetchTask. requestOnlineConfig makes the signed POST and parses the reply into
 * an OnlineConfig, and it passes that object to saveConfig only when the body's code is 200.
 * saveConfig replaces the in-memory copy, writes each field to preferences, copies the two public
 * keys into WASdkProperties and posts a ConfigApplyTask to the main thread. getConfig returns the
 * in-memory copy or rebuilds one from preferences, which needs initialize to have run first.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkLogTags;
import com.wa.sdk.wa.SdkBuildInfo;
import com.wa.sdk.wa.core.model.OnlineConfig;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfigManager {
    private static SdkConfigManager instance = null;
    /**
     * Preferences file "wa_sdk_config". It stays null until the first initialize, which is why
     * getUserAgreementUrl checks it and loadCachedConfig tests the initialized flag before using
     * it.
     */
    private WASharedPrefHelper prefHelper;

   
    /**
     * Last configuration known to this process. saveConfig sets it after a successful fetch, or
     * getConfig fills it lazily from preferences. It stays null until one of these happens.
     */
    private OnlineConfig config = null;
    /**
     * Set only by the first initialize call. While it is false, loadCachedConfig returns null.
     */
    private boolean initialized = false;
    /**
     * Bound to the main looper when the manager is built, so ConfigApplyTask runs on the main
     * thread whichever thread saveConfig is called from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SdkConfigManager() {
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls all receive the same
     * instance.
     */
    public static SdkConfigManager getInstance() {
        synchronized (SdkConfigManager.class) {
            if (instance == null) {
                instance = new SdkConfigManager();
            }
            return instance;
        }
    }

   
    /**
     * Can be called more than once. The first call creates the preferences helper from the
     * application context and starts a refresh; later calls only start another refresh, with no
     * callback.
     */
    public void initialize(Context context) {
        if (initialized) {
            refreshConfig(null);
        } else {
            prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
            refreshConfig(null);
            initialized = true;
        }
    }

    /**
     * Starts a ConfigFetchTask for this manager. The callback may be null, as both paths in
     * initialize pass it.
     */
    public void refreshConfig(WACallback callback) {
        new ConfigFetchTask(this, callback).execute();
    }

   
    /**
     * Makes a blocking network call and returns an OnlineConfig whose code reports the outcome.
     * That code is the body's code on an HTTP 200 reply, or 400 on any other HTTP status, an I/O
     * error or a body that is not valid JSON. Only a body code of 200 fills the remaining fields
     * and persists them; every other outcome leaves the cached config as it was.
     */
    public OnlineConfig requestOnlineConfig() {
        OnlineConfig parameter = new OnlineConfig();

        // The signature input is appId + appKey + clientId + os + SDK version + "android" +
        // "android" + channel. The app key enters only the MD5 and is not among the posted fields,
        // while the other parts match the posted values.
        StringBuilder signStrBuilder = new StringBuilder();
        signStrBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(WASdkProperties.getInstance().getClientId())
                .append(WASdkProperties.getInstance().getOS())
                .append(SdkBuildInfo.SDK_VERSION)
                .append("android")
                .append("android")
                .append(WASdkProperties.getInstance().getChannel());

        String sign = null;
        try {
            // If MD5 is unavailable, the exception is only printed, sign stays null and the
            // request still goes out.
            sign = WAUtil.getMD5Hex(signStrBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        LogUtil.d(SdkLogTags.TAG, "WASdkOnlineParameter--sign:" + sign);
        // TreeMap keeps the posted parameters in key order.
        SortedMap<String, Object> dataParams = new TreeMap<>();
        dataParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
        dataParams.put("clientId", WASdkProperties.getInstance().getClientId());
        dataParams.put("os", WASdkProperties.getInstance().getOS());
        dataParams.put("sdkVer", SdkBuildInfo.SDK_VERSION);
        dataParams.put("cpsChannel", WASdkProperties.getInstance().getChannel());
        dataParams.put("sdkType", "android");
        dataParams.put("runPlatform", "android");
        dataParams.put("osign", sign);

        try {
            HttpResult result = HttpRequest.httpPostRequest(SdkLogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/config/client.do", dataParams);
            String responseData = (String) result.getResponseData();
            LogUtil.d(SdkLogTags.TAG, "WASdkOnlineParameter--response data:" + responseData);
            // The HTTP status picks the branch, and the JSON code inside the body decides whether
            // the fields are used.
            if (200 == result.getResponseCode()) {

                JSONObject jsonObject = new JSONObject(responseData);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("msg");
                parameter.setCode(code);
                parameter.setMessage(message);

                if (200 == code) {
                    String fbKey = jsonObject.optString("fbSecretKey");
                    String afadAppKey = jsonObject.optString("afadAppKey");
                    String afadChannelId = jsonObject.optString("afadChannelId");
                    String rycadChannelId = jsonObject.optString("rycadChannelId");
                    boolean enableExtend = jsonObject.optBoolean("enableExtend");
                    boolean enableHotPatch = (1 == jsonObject.optInt("enableHotPatch", 0));
                    // These defaults apply when a key is absent: 3 for the reorder limit and 15
                    // for the payment report time.
                    int reorderDelay = jsonObject.optInt("reorderLimitTime", 3);
                    int reportDuration = jsonObject.optInt("paymentReportTime", 15);
                    // 心跳间隔（单位：秒）
                    int heartbeatInterval = jsonObject.optInt("heartbeatIntervalTime", 90);
                    String downloadUrl = jsonObject.optString("cpsDownloadUrl");
                    // When a key is missing, the account switches default to 1 and the test-device
                    // and purchase-log flags default to 0.
                    int enableNewAccount = jsonObject.optInt("enableNewAccount", 1);
                    int enableChangeAccount = jsonObject.optInt("enableChangeAccount", 1);
                    int isTestDevice = jsonObject.optInt("isTestDevice", 0);
                    int uploadPurchaseLog = jsonObject.optInt("uploadPurchaseLog", 0);
                    String userAgreementUrl = jsonObject.optString("userAgreementUrl", "");
                    // adVideoCache
                    int cacheExpiredTime = jsonObject.optInt("adVideoCacheExpiredTime", 24);
                    int cacheCount = jsonObject.optInt("adVideoCacheCount", 3);
                    // The count is clamped to at least 3: a server value of 1 becomes 3, while 5
                    // stays 5.
                    cacheCount = cacheCount < 3 ? 3 : cacheCount;

          
                    String privacyStatementUrl = jsonObject.optString("privacyUrl");
                 
                    String hwGamePublicRsaKey = jsonObject.optString("hwGamePublicKey", "");
                    String hwIPAYPublicRsaKey = jsonObject.optString("hwPayRsaPublic", "");
                    
                    int enableBindAccount = jsonObject.optInt("enableBindAccount", 1);
                    int enableUnbindAccount = jsonObject.optInt("enableUnbindAccount", 1);
                    parameter.setFbSecretKey(fbKey);
                    parameter.setAfadAppKey(afadAppKey);
                    parameter.setAfadChannelId(afadChannelId);
                    parameter.setRycadChannelId(rycadChannelId);
                    parameter.setEnableExtend(enableExtend);
                    parameter.setEnableHotPatch(enableHotPatch);
                    parameter.setReorderLimitTime(reorderDelay);
                    parameter.setPaymentReportTime(reportDuration);
                    // The server sends seconds and the value is stored in milliseconds. The
                    // default 90 becomes 90000, which matches the default loadCachedConfig reads
                    // back.
                    parameter.setHeartbeatIntervalTime(heartbeatInterval * 1000);
                    parameter.setCpsDownloadUrl(downloadUrl);
                    parameter.setEnableNewAccount(enableNewAccount);
                    parameter.setEnableChangeAccount(enableChangeAccount);
                    parameter.setIsTestDevice(isTestDevice);
                    parameter.setUploadPurchaseLog(uploadPurchaseLog);
                    parameter.setUserAgreementUrl(userAgreementUrl);
                    parameter.setAdVideoCacheExpiredTime(cacheExpiredTime);
                    parameter.setAdVideoCacheCount(cacheCount);
                
                    parameter.setPrivacyUpdateTime(jsonObject.optString("privacyUpdateTime"));
                    parameter.setPrivacyUrl(privacyStatementUrl);
                    parameter.setHwGamePublicKey(hwGamePublicRsaKey);
                    parameter.setHwPayRsaPublic(hwIPAYPublicRsaKey);
                    parameter.setEnableBindAccount(enableBindAccount);
                    parameter.setEnableUnbindAccount(enableUnbindAccount);

                    // Values are persisted only here, so a failed fetch or a non-200 body code
                    // leaves the previously cached values in place.
                    saveConfig(parameter);
                }
            } else {

                // Error bodies are still parsed as JSON, and a non-JSON body throws JSONException,
                // which the catch below turns into code 400. Example: HTTP 500 with body code 1001
                // and msg "busy" gives code 400 and message "Http request error: 1001--busy".
                JSONObject jsonObject = new JSONObject(responseData);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("msg");
                parameter.setCode(400);
                parameter.setMessage("Http request error: " + code + "--" + message);
            }
        } catch (IOException | JSONException e) {
            parameter.setCode(400);
            parameter.setMessage(e.toString());
            e.printStackTrace();
        }
        return parameter;
    }

    /**
     * Reads straight from preferences rather than from config. It returns "" before initialize or
     * when nothing has been saved yet.
     */
    public String getUserAgreementUrl() {
        if (prefHelper != null)
            return prefHelper.getString("wa_sdk_user_agreement_url", "");
        else
            return "";
    }

    /**
     * Not synchronized. Before initialize, loadCachedConfig gives null, so config stays null and
     * the next call tries again.
     */
    public OnlineConfig getConfig() {
        if (config == null) {

            config = loadCachedConfig();
        }
        return config;
    }

    /**
     * Rebuilds an OnlineConfig from the keys saveConfig writes, using defaults for anything never
     * saved. The two public keys come from WASdkProperties, where saveConfig puts them, and not
     * from preferences.
     */
    private OnlineConfig loadCachedConfig() {
        if (!initialized) {
            return null;
        }
        OnlineConfig cachedConfig = new OnlineConfig();
        cachedConfig.setFbSecretKey(prefHelper.getString("wa_sdk_fb_secret_key", ""));
        cachedConfig.setEnableExtend(prefHelper.getBoolean("wa_sdk_enable_extend", true));
        cachedConfig.setEnableHotPatch(prefHelper.getBoolean("wa_sdk_enable_patch", true));
        cachedConfig.setReorderLimitTime(prefHelper.getInt("wa_sdk_pay_order_delay", 0));
        cachedConfig.setPaymentReportTime(prefHelper.getInt("wa_sdk_payment_report_time", 0));
        cachedConfig.setHeartbeatIntervalTime(prefHelper.getInt("wa_sdk_track_heartbeat_time", 90000));

        // The download URL key gets the current channel as a suffix, the same as in saveConfig, so
        // each channel keeps its own value.
        cachedConfig.setCpsDownloadUrl(prefHelper.getString("wa_sdk_cps_download_url_" + WASdkProperties.getInstance().getChannel(), ""));
        cachedConfig.setEnableNewAccount(prefHelper.getInt("wa_sdk_am_new_account_switch", 1));
        cachedConfig.setEnableChangeAccount(prefHelper.getInt("wa_sdk_am_change_account_switch", 1));
        cachedConfig.setIsTestDevice(prefHelper.getInt("wa_sdk_is_test_device", 0));
        cachedConfig.setUploadPurchaseLog(prefHelper.getInt("wa_sdk_upload_purchase_log", 0));
        cachedConfig.setUserAgreementUrl(prefHelper.getString("wa_sdk_user_agreement_url", ""));
        cachedConfig.setAdVideoCacheExpiredTime(prefHelper.getInt("wa_sdk_ad_video_cache_expired_time", 24));
        cachedConfig.setAdVideoCacheCount(prefHelper.getInt("wa_sdk_ad_video_cache_count", 3));
        cachedConfig.setHwGamePublicKey(WASdkProperties.getInstance().getProperty("hwGamePublicKey"));
        cachedConfig.setHwPayRsaPublic(WASdkProperties.getInstance().getProperty("hwPayRsaPublic"));
        cachedConfig.setEnableBindAccount(prefHelper.getInt("wa_sdk_enable_bind_account", 1));
        cachedConfig.setEnableUnbindAccount(prefHelper.getInt("wa_sdk_enable_unbind_account", 1));

        return cachedConfig;
    }

    private void saveConfig(OnlineConfig config) {
        // The in-memory copy is swapped in before the writes, so getConfig returns the new config
        // at once.
        this.config = config;
        prefHelper.saveString("wa_sdk_fb_secret_key", config.getFbSecretKey());
        prefHelper.saveBoolean("wa_sdk_enable_extend", config.isEnableExtend());
        prefHelper.saveBoolean("wa_sdk_enable_patch", config.isEnableHotPatch());
        prefHelper.saveInt("wa_sdk_pay_order_delay", config.getReorderLimitTime());
        prefHelper.saveInt("wa_sdk_payment_report_time", config.getPaymentReportTime());
        prefHelper.saveInt("wa_sdk_track_heartbeat_time", config.getHeartbeatIntervalTime());
        prefHelper.saveString("wa_sdk_cps_download_url_" + WASdkProperties.getInstance().getChannel(), config.getCpsDownloadUrl());
        prefHelper.saveInt("wa_sdk_am_new_account_switch", config.getEnableNewAccount());
        prefHelper.saveInt("wa_sdk_am_change_account_switch", config.getEnableChangeAccount());
        prefHelper.saveInt("wa_sdk_is_test_device", config.getIsTestDevice());
        prefHelper.saveInt("wa_sdk_upload_purchase_log", config.getUploadPurchaseLog());
        // A null or empty URL is stored as "", so the saved value is not null.
        prefHelper.saveString("wa_sdk_user_agreement_url", StringUtil.isEmpty(config.getUserAgreementUrl()) ? "" : config.getUserAgreementUrl());
        prefHelper.saveInt("wa_sdk_ad_video_cache_expired_time", config.getAdVideoCacheExpiredTime());
        prefHelper.saveInt("wa_sdk_ad_video_cache_count", config.getAdVideoCacheCount());
        prefHelper.saveInt("wa_sdk_enable_bind_account", config.getEnableBindAccount());
        prefHelper.saveInt("wa_sdk_enable_unbind_account", config.getEnableUnbindAccount());
        prefHelper.saveString("online_privacy_and_cookie_policy"
                , StringUtil.isEmpty(config.getPrivacyUrl()) ? "" : config.getPrivacyUrl());
        prefHelper.saveString("online_privacy_and_cookie_policy_time"
                , StringUtil.isEmpty(config.getPrivacyUpdateTime()) ? "" : config.getPrivacyUpdateTime());

        // Keys are copied only when non-empty, so an empty server value leaves any earlier
        // property value in place.
        if(!StringUtil.isEmpty(config.getHwGamePublicKey())){
            WASdkProperties.getInstance().addProperty("hwGamePublicKey", config.getHwGamePublicKey());
        }
        if (!StringUtil.isEmpty(config.getHwPayRsaPublic())) {
            WASdkProperties.getInstance().addProperty("hwPayRsaPublic", config.getHwPayRsaPublic());
        }
        // Apply the new config on the main thread
        mainHandler.post(new ConfigApplyTask(this, config));
    }
}
