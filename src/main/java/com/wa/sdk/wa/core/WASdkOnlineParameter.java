/*
 * Fetches the SDK's client configuration from the server, caches it in a shared-preferences file
 * and serves it back to other SDK code. initialize creates the preferences helper and starts a
 * background load; LoadClientParameterTask runs loadParameterAndWait off the main thread, and a
 * successful response goes through saveDataToCache into both the volatile in-memory result and the
 * preferences. The task then reports to the optional callback on the main thread and, on success,
 * notifies the purchase logger. getClientParameter serves the in-memory result or rebuilds one
 * from preferences. initialize must run before a load succeeds, because saving needs the
 * preferences helper.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.pay.WAPurchaseLogger;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WASdkOnlineParameter {
    /**
     * Created lazily inside getInstance under the class lock.
     */
    private static WASdkOnlineParameter mInstance;

    /**
     * Written on the background thread by saveDataToCache and read from other threads, so volatile
     * makes the new reference visible. It is null until a successful load or a getClientParameter
     * call made after initialize.
     */
    private volatile WAParameterResult mParameterResult = null;

    /**
     * Backed by the "wa_sdk_config" file; null until initialize, which is why the public URL
     * getters check it.
     */
    private WASharedPrefHelper mSdkConfigSPHelper;

    /**
     * Gates getCacheParameter, so reading from preferences before initialize yields null instead
     * of touching a null helper.
     */
    private boolean mInitialized = false;

    /**
     * Bound to the main looper so the debug-mode change in saveDataToCache runs on the UI thread.
     */
    private Handler mHandler;

    private WASdkOnlineParameter() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static WASdkOnlineParameter getInstance() {
        // Locking the class object means concurrent first calls still create only one instance.
        synchronized (WASdkOnlineParameter.class) {
            if (mInstance == null) {
                mInstance = new WASdkOnlineParameter();
            }
            return mInstance;
        }
    }

    public void initialize(Context applicationContext) {
        // A repeat call only refreshes the parameters and keeps the existing helper.
        if (mInitialized) {
            loadParameterAsync(null);
            return;
        }

        //Client parameters
        mSdkConfigSPHelper = WASharedPrefHelper.newInstance(applicationContext.getApplicationContext(), "wa_sdk_config");
        // The helper is assigned before the task starts, so the task's save step can use it.
        loadParameterAsync(null);
        mInitialized = true;
    }

    /**
     * Asynchronously load the client parameters
     */
    public void loadParameterAsync(final WACallback<WAParameterResult> callback) {
        // Every call builds a new AsyncTask, since an AsyncTask can run only once. The callback
        // may be null.
        new LoadClientParameterTask(callback).execute();
    }

    /**
     * Loads the parameters
     * @return The request results
     */
    public WAParameterResult loadParameterAndWait() {
        // Blocking network call, so it must run off the main thread. The result has code 200 only
        // when both the HTTP status and the body "code" are 200. Transport and JSON failures
        // become code 400, and nothing is cached unless the body code is 200.
        WAParameterResult result = new WAParameterResult();

        //sign = md5(sdkAppId + sdkAppKey + clientId + os + sdkVer + sdkType + runPlatform + channel)
        StringBuilder builder = new StringBuilder();
        // The concatenation order must match the server's signature check. sdkType and runPlatform
        // are both "android", which is why that literal is appended twice.
        builder.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(WASdkProperties.getInstance().getClientId())
                .append(WASdkProperties.getInstance().getOS())
                .append(WASdkVersion.SDK_VER)
                .append("android")
                .append("android")
                .append(WASdkProperties.getInstance().getChannel());

        // If MD5 is unavailable the sign stays null and goes into the params as null.
        String sign = null;
        try {
            sign = WAUtil.getMD5Hex(builder.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        LogUtil.d(WASdkConstants.TAG, "WASdkOnlineParameter--sign:" + sign);

        //Construct the request parameters
        SortedMap<String, Object> params = new TreeMap<String, Object>();
        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params.put("clientId", WASdkProperties.getInstance().getClientId());
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("sdkVer", WASdkVersion.SDK_VER);
        params.put("cpsChannel", WASdkProperties.getInstance().getChannel());
        params.put("sdkType", "android");
        params.put("runPlatform", "android");
        params.put("osign", sign);
        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/config/client.do", params);
            String responseData = httpResult.getResponseData();
            LogUtil.d(WASdkConstants.TAG, "WASdkOnlineParameter--response data:" + responseData);
            // HTTP 200 with a body code other than 200 keeps the server's code and message but
            // sets no config fields.
            if (200 == httpResult.getResponseCode()) {
                JSONObject json = new JSONObject(responseData);
                int code = json.optInt("code");
                String message = json.optString("msg");
                result.setCode(code);
                result.setMessage(message);

                if (200 == code) {
                    result.setFbSecretKey(json.optString("fbSecretKey"));

                    result.setAfadAppKey(json.optString("afadAppKey"));
                    result.setAfadChannelId(json.optString("afadChannelId"));
                    result.setRycadChannelId(json.optString("rycadChannelId"));

                    result.setEnableExtend(json.optBoolean("enableExtend"));
                    // Only the integer 1 enables hot patch; a missing field or any other value
                    // gives false.
                    result.setEnableHotPatch(1 == json.optInt("enableHotPatch", 0));

                    // Missing fields fall back to 3 and 15 here, unlike the 0 defaults used when
                    // reading the cache.
                    result.setReorderLimitTime(json.optInt("reorderLimitTime", 3));
                    result.setPaymentReportTime(json.optInt("paymentReportTime", 15));
                    int heartbeatTime = json.optInt("heartbeatIntervalTime", 90);
                    // The server value is multiplied by 1000 before it is stored, e.g. 90 becomes
                    // 90000. When the field is missing the default gives 90 * 1000 =
                    // 90000.
                    result.setHeartBeatTime(heartbeatTime * 1000);
                    result.setCpsDownloadUrl(json.optString("cpsDownloadUrl"));

                    // When missing, the account switches default to 1 and the test-device and
                    // purchase-log flags default to 0.
                    result.setEnableNewAccount(json.optInt("enableNewAccount", 1));
                    result.setEnableChangeAccount(json.optInt("enableChangeAccount", 1));
                    result.setIsTestDevice(json.optInt("isTestDevice", 0));
                    result.setUploadPurchaseLog(json.optInt("uploadPurchaseLog", 0));

                    result.setUserAgreementUrl(json.optString("userAgreementUrl", ""));

                    // ad video cache cfg
                    result.setAdVideoCacheExpiredTime(json.optInt("adVideoCacheExpiredTime", 24));
                    // Clamped to a minimum of 3: server 1 becomes 3, server 5 stays 5, and a
                    // missing field gives 3.
                    int adVideoCacheCount = json.optInt("adVideoCacheCount", 3);
                    if (adVideoCacheCount < 3){
                        adVideoCacheCount = 3;
                    }
                    result.setAdVideoCacheCount(adVideoCacheCount);

                    result.setHwGamePublicKey(json.optString("hwGamePublicKey", ""));
                    result.setHwPayRsaPublic(json.optString("hwPayRsaPublic", ""));
                    result.setEnableBindAccount(json.optInt("enableBindAccount", 1));
                    result.setEnableUnbindAccount(json.optInt("enableUnbindAccount", 1));

                    // optString without a fallback returns "" for a missing key, and optInt
                    // returns 0.
                    result.setPrivacyUpdateTime(json.optString("privacyUpdateTime"));
                    result.setPrivacyUrl(json.optString("privacyUrl"));
                    result.setUserCenterStatus(json.optInt("userCenterStatus"));
                    // Runs on the worker thread, so the preference writes happen there too.
                    saveDataToCache(result);
                }
            } else {
                // A non-200 body is still parsed as JSON; a non-JSON body throws JSONException and
                // ends as 400 with the exception text. For example, HTTP 500 with
                // {"code":1,"msg":"x"} gives code 400 and message "Http request error: 1--x".
                JSONObject json = new JSONObject(responseData);
                int code = json.optInt("code");
                String message = json.optString("msg");
                result.setCode(400);
                result.setMessage("Http request error: " + code + "--" + message);
            }
        } catch (IOException e) {
            result.setCode(400);
            result.setMessage(e.toString());
            e.printStackTrace();
        } catch (JSONException e) {
            result.setCode(400);
            result.setMessage(e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * CPS download url
     */
    public String getCachedCpsDownloadUrl() {
        // Returns "" before initialize.
        if (mSdkConfigSPHelper == null) {
            return "";
        }
        // The key carries the channel suffix, so each channel keeps its own URL.
        return mSdkConfigSPHelper.getString("wa_sdk_cps_download_url_"
                + WASdkProperties.getInstance().getChannel(), "");
    }

    public String getUserAgreementUrl() {
        if (mSdkConfigSPHelper == null) {
            return "";
        }
        return mSdkConfigSPHelper.getString("wa_sdk_user_agreement_url", "");
    }

    /**
     * Gets the cached client parameters
     */
    public WAParameterResult getClientParameter() {
        // If the cache read returns null because initialize has not run, the field stays null and
        // a later call tries again.
        if (mParameterResult == null) {
            mParameterResult = getCacheParameter();
        }
        return mParameterResult;
    }

    /**
     * Gets the cached parameter information
     * @return the cached parameters, or null if not initialized
     */
    private WAParameterResult getCacheParameter() {
        if (!mInitialized) {
            return null;
        }

        WAParameterResult result = new WAParameterResult();
        result.setFbSecretKey(mSdkConfigSPHelper.getString("wa_sdk_fb_secret_key", ""));

        // With no saved value, extend and hot patch default to true, the opposite of the network
        // path's false.
        result.setEnableExtend(mSdkConfigSPHelper.getBoolean("wa_sdk_enable_extend", true));
        result.setEnableHotPatch(mSdkConfigSPHelper.getBoolean("wa_sdk_enable_patch", true));

        result.setReorderLimitTime(mSdkConfigSPHelper.getInt("wa_sdk_pay_order_delay", 0));
        result.setPaymentReportTime(mSdkConfigSPHelper.getInt("wa_sdk_payment_report_time", 0));
        // The default of 90000 is already in milliseconds, matching the value saveDataToCache
        // stores.
        result.setHeartBeatTime(mSdkConfigSPHelper.getInt("wa_sdk_track_heartbeat_time", 90000));

        result.setCpsDownloadUrl(mSdkConfigSPHelper.getString("wa_sdk_cps_download_url_"
                + WASdkProperties.getInstance().getChannel(), ""));

        result.setEnableNewAccount(mSdkConfigSPHelper.getInt("wa_sdk_am_new_account_switch", 1));
        result.setEnableChangeAccount(mSdkConfigSPHelper.getInt("wa_sdk_am_change_account_switch", 1));
        result.setIsTestDevice(mSdkConfigSPHelper.getInt("wa_sdk_is_test_device", 0));
        result.setUploadPurchaseLog(mSdkConfigSPHelper.getInt("wa_sdk_upload_purchase_log", 0));

        result.setUserAgreementUrl(mSdkConfigSPHelper.getString("wa_sdk_user_agreement_url", ""));

        // ad video cache cfg
        result.setAdVideoCacheExpiredTime(mSdkConfigSPHelper.getInt("wa_sdk_ad_video_cache_expired_time", 24));
        result.setAdVideoCacheCount(mSdkConfigSPHelper.getInt("wa_sdk_ad_video_cache_count", 3));

        // The Huawei keys come from WASdkProperties, not from preferences; saveDataToCache copies
        // only non-empty server values into it.
        result.setHwGamePublicKey(WASdkProperties.getInstance().getProperty("hwGamePublicKey"));
        result.setHwPayRsaPublic(WASdkProperties.getInstance().getProperty("hwPayRsaPublic"));

        result.setEnableBindAccount(mSdkConfigSPHelper.getInt("wa_sdk_enable_bind_account", 1));
        result.setEnableUnbindAccount(mSdkConfigSPHelper.getInt("wa_sdk_enable_unbind_account", 1));
        // The privacy URL and update time that saveDataToCache writes are not read back into this
        // result.
        result.setUserCenterStatus(mSdkConfigSPHelper.getInt("wa_sdk_user_center_status", 0));
        return result;
    }

    /**
     * Saves to the cache
     * @param result Request results
     */
    private void saveDataToCache(final WAParameterResult result) {
        // The field is set before the preference writes, so getClientParameter returns the fresh
        // result at once.
        mParameterResult = result;
        mSdkConfigSPHelper.saveString("wa_sdk_fb_secret_key", result.getFbSecretKey());

        mSdkConfigSPHelper.saveBoolean("wa_sdk_enable_extend", result.isEnableExtend());
        mSdkConfigSPHelper.saveBoolean("wa_sdk_enable_patch", result.isEnableHotPatch());

        mSdkConfigSPHelper.saveInt("wa_sdk_pay_order_delay", result.getReorderLimitTime());
        mSdkConfigSPHelper.saveInt("wa_sdk_payment_report_time", result.getPaymentReportTime());
        mSdkConfigSPHelper.saveInt("wa_sdk_track_heartbeat_time", result.getHeartBeatTime());
        mSdkConfigSPHelper.saveString("wa_sdk_cps_download_url_" + WASdkProperties.getInstance().getChannel(), result.getCpsDownloadUrl());

        mSdkConfigSPHelper.saveInt("wa_sdk_am_new_account_switch", result.getEnableNewAccount());
        mSdkConfigSPHelper.saveInt("wa_sdk_am_change_account_switch", result.getEnableChangeAccount());
        mSdkConfigSPHelper.saveInt("wa_sdk_is_test_device", result.getIsTestDevice());
        mSdkConfigSPHelper.saveInt("wa_sdk_upload_purchase_log", result.getUploadPurchaseLog());

        // A null or empty URL is stored as "".
        String userAgreementUrl = StringUtil.isEmpty(result.getUserAgreementUrl()) ? "" : result.getUserAgreementUrl();
        mSdkConfigSPHelper.saveString("wa_sdk_user_agreement_url", userAgreementUrl);

        // ad video cache cfg
        mSdkConfigSPHelper.saveInt("wa_sdk_ad_video_cache_expired_time", result.getAdVideoCacheExpiredTime());
        mSdkConfigSPHelper.saveInt("wa_sdk_ad_video_cache_count", result.getAdVideoCacheCount());

        mSdkConfigSPHelper.saveInt("wa_sdk_enable_bind_account", result.getEnableBindAccount());
        mSdkConfigSPHelper.saveInt("wa_sdk_enable_unbind_account", result.getEnableUnbindAccount());
        String privacyUrl = StringUtil.isEmpty(result.getPrivacyUrl()) ? "" : result.getPrivacyUrl();
        mSdkConfigSPHelper.saveString("online_privacy_and_cookie_policy", privacyUrl);
        String privacyUpdateTime = StringUtil.isEmpty(result.getPrivacyUpdateTime()) ? "" : result.getPrivacyUpdateTime();
        mSdkConfigSPHelper.saveString("online_privacy_and_cookie_policy_time", privacyUpdateTime);

        mSdkConfigSPHelper.saveInt("wa_sdk_user_center_status", result.getUserCenterStatus());

        // An empty server value leaves the previously held key in place rather than clearing it.
        if (!StringUtil.isEmpty(result.getHwGamePublicKey())) {
            WASdkProperties.getInstance().addProperty("hwGamePublicKey", result.getHwGamePublicKey());
        }
        if (!StringUtil.isEmpty(result.getHwPayRsaPublic())) {
            WASdkProperties.getInstance().addProperty("hwPayRsaPublic", result.getHwPayRsaPublic());
        }
        // Posted to the main thread. When debug mode is already on in the properties it is left
        // alone; otherwise it is set to whether this device is flagged as a test device
        // (isTestDevice equals 1).
        mHandler.post(new Runnable() {
        @Override
        public void run() {
            if (!WASdkProperties.getInstance().isDebugMode()) {
            WACoreProxy.setDebugMode(result.getIsTestDevice() == 1);
            }
        }
        });
    }

    /**
     * Wraps loadParameterAndWait so the network work runs in the background and the callbacks run
     * on the main thread.
     */
    private class LoadClientParameterTask extends AsyncTask<String, Integer, WAParameterResult> {

        private WACallback<WAParameterResult> callback;

        public LoadClientParameterTask(WACallback<WAParameterResult> callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WAParameterResult doInBackground(String... params) {
            return loadParameterAndWait();
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute after a cancel, so the callback hears
            // onCancel only.
            super.onCancelled();
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(WAParameterResult result) {
            super.onPostExecute(result);
            // Guards against delivering a result after a cancel request.
            if (this.isCancelled()) {
                return;
            }

            if (result.getCode() != 200) {
                if (callback != null) {
                    // The full result is passed along with the error code and message.
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }

                // Runs on every successful load, even when no callback was given.
                WAPurchaseLogger.getInstance().notifyOnLineParameterUpdate();
            }
        }
    }
}
