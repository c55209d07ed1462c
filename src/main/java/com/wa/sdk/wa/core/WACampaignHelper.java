/*
 * Reports install attribution data for three sources (organic first launch, a Google install
 * referrer and a Facebook deferred app link) to a server endpoint until the server accepts each
 * one. reportInstallCampaign loads persisted payloads and then runs one send routine per source.
 * Each routine takes a per-type in-memory lock, then builds or reuses a parameter map and hands it
 * to uploadCampaignData, which signs it with MD5 and posts it on WAExecutor. A payload that still
 * fails after its retries is written both to SharedPreferences and to mCampaignCacheData, and a
 * delayed Handler message replays it ten minutes later through handleMessage. Success sets a
 * persistent per-type send flag and drops the cached payload.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that also serves as the Handler.Callback for its own delayed resend messages.
 */
public class WACampaignHelper implements Handler.Callback {

    /**
     * Created lazily inside getInstance while holding the class monitor, so concurrent first calls
     * still produce one instance.
     */
    private static WACampaignHelper mInstance = null;

    /**
     * Holds the application context used when a delayed resend fires. It is replaced only when
     * null or cleared, and handleMessage drops the resend if it has been cleared.
     */
    private WeakReference<Context> mContextWeakRef;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the singleton, so
     * delayed resend messages are delivered on that thread.
     */
    private final Handler mHandler = new Handler(this);

    /**
     * Keys are CACHE_KEY_PREFIX plus the type value, and values are parameter maps waiting for a
     * resend. It is synchronized because upload tasks on executor threads write it, while send
     * routines and handleMessage read it.
     */
    private final Map<String, Map<String, Object>> mCampaignCacheData = Collections.synchronizedMap(new HashMap<String, Map<String, Object>>());

    /**
     * The numeric value is used in the cache key, in the send-flag key and in the deeplinkType
     * request field.
     */
    private enum DeepLinkType {
        ORGANIC(0), FACEBOOK(1), GOOGLE(2);

        private int value = 0;

        DeepLinkType(int value) {
            this.value = value;
        }

        /**
         * Instance lookup from 0, 1 or 2 to a constant; any other number yields null.
         */
        public DeepLinkType valueOf(int value) {
            switch (value) {
                case 0:
                    return ORGANIC;
                case 1:
                    return FACEBOOK;
                case 2:
                    return GOOGLE;
                default:
                    return null;
            }
        }
    }

    /**
     * Preferences file holding the Google referrer, the first-launch flag, the send flags, the
     * sequence counter and the cached payloads.
     */
    private static final String SP_CAMPAIGN_CACHE = "sp_campaign_cache";
    private static final String SP_KEY_GOOGLE_CAMPAIGN_REFERENCE = "google_campaign_reference";
    private static final String SP_KEY_FIST_LAUNCH_FLAG = "is_first_launch";
    /**
     * Followed by the type value, for example "deeplink_type_2" for GOOGLE.
     */
    private static final String CACHE_KEY_PREFIX = "deeplink_type_";

    /**
     * These resolve to "send_flag_0", "send_flag_1" and "send_flag_2" and are set to true only
     * after the server answers with code 200.
     */
    private static final String SP_KEY_ORGANIC_SEND_FLAG = "send_flag_" + DeepLinkType.ORGANIC.value;
    private static final String SP_KEY_FACEBOOK_SEND_FLAG = "send_flag_" + DeepLinkType.FACEBOOK.value;
    private static final String SP_KEY_GOOGLE_SEND_FLAG = "send_flag_" + DeepLinkType.GOOGLE.value;
    /**
     * Persistent counter behind the sendSeq request field, advanced by getSendSeq.
     */
    private static final String SP_KEY_SEND_SEQ = "send_seq";

    public static WACampaignHelper getInstance() {
        synchronized (WACampaignHelper.class) {
            if (null == mInstance) {
                mInstance = new WACampaignHelper();
            }
            return mInstance;
        }
    }

    private WACampaignHelper() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only MSG_RESEND_CAMPAIGN_DATA (0) is handled; any other message returns false so the
        // Handler can process it elsewhere.
        switch (msg.what) {
            case 0:
                Context context = mContextWeakRef.get();
                // If a send for this type is already running, the replay is dropped rather than
                // rescheduled, because the running send reschedules on its own failure.
                if (context != null && msg.obj != null && (msg.obj instanceof DeepLinkType) && !isLocked((DeepLinkType) msg.obj)) {
                    DeepLinkType type = (DeepLinkType) msg.obj;
                    lock(type);
                    String key = CACHE_KEY_PREFIX + type.value;
                    // A retry of -1 allows exactly one attempt. If that attempt fails, the payload
                    // is cached again and another ten-minute resend is scheduled.
                    uploadCampaignData(context, type, -1, mCampaignCacheData.get(key));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * 600 * 1000 ms = 600,000 ms, which is the ten minutes between replays of a failed payload.
     */
    private static final long CAMPAIGN_DATA_RESEND_DELAY = 600 * 1000; //10 min
    private static final int MSG_RESEND_CAMPAIGN_DATA = 0;

    /**
     * Reports the install campaign data (organic, Google and Facebook).
     */
    void reportInstallCampaign(Context context) {
        // Keeps the application context for later handleMessage calls.
        if ((null == mContextWeakRef) || (null == mContextWeakRef.get())) {
            mContextWeakRef = new WeakReference<Context>(context.getApplicationContext());
        }
        // Must run before the send routines, because they look for earlier failed payloads in
        // mCampaignCacheData.
        loadAllCache(context);
        // The three routines run one after another, but each upload happens on WAExecutor, so this
        // method returns before any request completes.
        sendOnFistLaunch(context);
        sendGoogleCampaignData(context);
        sendFacebookCampaignData(context);
    }

    /**
     * Set only for the duration of reportGoogleInstallCampaign. A call arriving while it is set
     * returns without saving its referrer.
     */
    private boolean mGoogleBroadcastLock = false;

    /**
     * Saves the Google install referrer and tries to report it.
     */
    void reportGoogleInstallCampaign(Context context, String reference) {
        if (StringUtil.isEmpty(reference))
            return;

        if ((null == mContextWeakRef) || (null == mContextWeakRef.get())) {
            mContextWeakRef = new WeakReference<Context>(context.getApplicationContext());
        }
        if (mGoogleBroadcastLock) {
            return;
        }
        mGoogleBroadcastLock = true;
        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context, SP_CAMPAIGN_CACHE);
        // The referrer is persisted before any send attempt, so sendGoogleCampaignData can read it
        // back on a later reportInstallCampaign if it is not sent now.
        sp.saveString(SP_KEY_GOOGLE_CAMPAIGN_REFERENCE, reference);
        // Before SDK initialization nothing is sent here; the stored referrer waits for the next
        // reportInstallCampaign.
        if (WASdkProperties.getInstance().isInitialized() && context != null && !isLocked(DeepLinkType.GOOGLE)) {
            sendGoogleCampaignData(context);
        }
        mGoogleBroadcastLock = false;
    }

    /**
     * Per-type in-progress flags. Each is set before a send routine does any work and cleared when
     * the send ends: on success, after scheduling a resend, or when there is nothing to send.
     * While a flag is set, new calls and replays for that type return early.
     */
    private volatile boolean mOrganicSendLocked = false;
    private volatile boolean mGoogleSendLocked = false;
    private volatile boolean mFacebookSendLocked = false;

    /**
     * try to send fist launch campaign data
     * this is a non-deeplink campaign data
     */
    private void sendOnFistLaunch(Context context) {
        if (isLocked(DeepLinkType.ORGANIC)) {
            return;
        }
        lock(DeepLinkType.ORGANIC);

        final WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context.getApplicationContext(), SP_CAMPAIGN_CACHE);
        // An absent key defaults to true, which means first launch. The fresh organic payload is
        // cached before the upload so a later launch can replay it, and the flag is cleared before
        // the upload starts.
        if (sp.getBoolean(SP_KEY_FIST_LAUNCH_FLAG, true)) {
            Map<String, Object> organicParams = getParameters(context, DeepLinkType.ORGANIC, null);
            saveToCache(context, DeepLinkType.ORGANIC, organicParams);
            sp.saveBoolean(SP_KEY_FIST_LAUNCH_FLAG, false);
            // A retry of 0 allows up to four immediate attempts before the payload falls back to
            // the timed resend.
            uploadCampaignData(context, DeepLinkType.ORGANIC, 0, organicParams);
        } else {
            // A timed resend is already queued for this type, so the handler is left to perform
            // it.
            if (mHandler.hasMessages(MSG_RESEND_CAMPAIGN_DATA, DeepLinkType.ORGANIC)) {
                unlock(DeepLinkType.ORGANIC);
                return;
            }

            String key = CACHE_KEY_PREFIX + DeepLinkType.ORGANIC.value;
            // On later launches organic data is sent only when a failed payload is cached. After a
            // success deleteCache has removed it, so nothing further is sent.
            if (mCampaignCacheData.containsKey(key)) {
                uploadCampaignData(context, DeepLinkType.ORGANIC, -1, mCampaignCacheData.get(key));
            } else {
                unlock(DeepLinkType.ORGANIC);
            }
        }
    }

    /**
     * send google campaign data
     */
    private void sendGoogleCampaignData(Context context) {
        if (isLocked(DeepLinkType.GOOGLE)) {
            return;
        }
        lock(DeepLinkType.GOOGLE);

        final WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context.getApplicationContext(), SP_CAMPAIGN_CACHE);
        // The type was already accepted by the server, so it is never reported again.
        if (sp.getBoolean(SP_KEY_GOOGLE_SEND_FLAG, false)) {
            unlock(DeepLinkType.GOOGLE);
            return;
        }

        // A queued replay for GOOGLE will send the cached payload, so no second send starts now.
        if (mHandler.hasMessages(MSG_RESEND_CAMPAIGN_DATA, DeepLinkType.GOOGLE)) {
            unlock(DeepLinkType.GOOGLE);
            return;
        }

        String key = CACHE_KEY_PREFIX + DeepLinkType.GOOGLE.value;
        // A cached payload from an earlier failure is preferred over rebuilding from the referrer.
        // It gets only one attempt (retry -1).
        if (mCampaignCacheData.containsKey(key)) {
            uploadCampaignData(context, DeepLinkType.GOOGLE, -1, mCampaignCacheData.get(key));
        } else {
            // Without a stored referrer there is nothing to report, so the lock is released.
            // Otherwise a fresh payload is built, which consumes a new sendSeq number.
            String reference = sp.getString(SP_KEY_GOOGLE_CAMPAIGN_REFERENCE, "");
            if (StringUtil.isEmpty(reference)) {
                unlock(DeepLinkType.GOOGLE);
            } else {
                uploadCampaignData(context, DeepLinkType.GOOGLE, 0, getParameters(context, DeepLinkType.GOOGLE, reference));
            }
        }
    }

    private void sendFacebookCampaignData(final Context context) {
        if (isLocked(DeepLinkType.FACEBOOK)) {
            return;
        }
        lock(DeepLinkType.FACEBOOK);

        final WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context, SP_CAMPAIGN_CACHE);
        if (sp.getBoolean(SP_KEY_FACEBOOK_SEND_FLAG, false)) {
            unlock(DeepLinkType.FACEBOOK);
            return;
        }

        if (mHandler.hasMessages(MSG_RESEND_CAMPAIGN_DATA, DeepLinkType.FACEBOOK)) {
            unlock(DeepLinkType.FACEBOOK);
            return;
        }

        String key = CACHE_KEY_PREFIX + DeepLinkType.FACEBOOK.value;
        // A cached payload is resent as is, without fetching the app link again.
        if (mCampaignCacheData.containsKey(key)) {
            uploadCampaignData(context, DeepLinkType.FACEBOOK, -1, mCampaignCacheData.get(key));
        } else {
            // The Facebook component must be both supported and creatable; in either other case
            // the lock is released and nothing is sent.
            if (WASdkProperties.getInstance().isComponentSupported("FACEBOOK", "CORE")) {
                final WAICore fbCore = (WAICore) WAComponentFactory.createComponent("FACEBOOK", "CORE");
                if (null == fbCore) {
                    unlock(DeepLinkType.FACEBOOK);
                    return;
                }
                // The fetch runs on a WAExecutor thread, and the lock stays held until one of the
                // three callbacks below releases it or starts an upload.
                WAExecutor.getInstance().addExecTask(new Runnable() {
                    @Override
                    public void run() {
                        fbCore.fetchDeferredAppLinkData(context, new WACallback<String>() {

                            @Override
                            public void onSuccess(int code, String message, String url) {
                                // A null URL is turned into "" and treated like an empty one: the
                                // lock is released and no flag is set, so the next
                                // reportInstallCampaign asks again.
                                if (StringUtil.isEmpty(url)) {
                                    url = "";
                                }
                                LogUtil.i(WASdkConstants.TAG, "WACampaignHelper--App link url: " + url);
                                if (StringUtil.isEmpty(url)) {
                                    unlock(DeepLinkType.FACEBOOK);
                                } else
                                    uploadCampaignData(context, DeepLinkType.FACEBOOK, 0, getParameters(context, DeepLinkType.FACEBOOK, url));
                            }

                            @Override
                            public void onCancel() {
                                unlock(DeepLinkType.FACEBOOK);
                            }

                            @Override
                            public void onError(int code, String subCode, String message, Throwable throwable) {
                                unlock(DeepLinkType.FACEBOOK);
                                LogUtil.i(WASdkConstants.TAG, "WACampaignHelper--Get facebook deep link error: " + subCode);
                            }
                        });
                    }
                });
            } else {
                unlock(DeepLinkType.FACEBOOK);
            }
        }
    }

    /**
     * Synchronized on the instance so concurrent payload builds get distinct numbers. For example,
     * the first call reads the default 1, stores 2 and returns 1; the next call returns 2.
     */
    private synchronized int getSendSeq(Context context) {
        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context.getApplicationContext(), SP_CAMPAIGN_CACHE);
        int seq = sp.getInt(SP_KEY_SEND_SEQ, 1);
        sp.saveInt(SP_KEY_SEND_SEQ, seq + 1);
        return seq;
    }

    /**
     * Restores persisted payloads only while the in-memory map is empty, so repeated
     * reportInstallCampaign calls do not overwrite live entries.
     */
    private void loadAllCache(Context context) {
        if (mCampaignCacheData.isEmpty()) {
            WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context.getApplicationContext(), SP_CAMPAIGN_CACHE);
            Map<String, ?> all = sp.getAll();
            if (null == all || all.isEmpty()) {
                return;
            } else {
                for (Map.Entry<String, ?> entry : all.entrySet()) {
                    // Only string values under the "deeplink_type_" prefix are payloads. Flags,
                    // the counter and the referrer are skipped.
                    if (entry.getKey().startsWith(CACHE_KEY_PREFIX) && (entry.getValue() instanceof String)) {
                        try {
                            JSONObject json = new JSONObject((String) entry.getValue());
                            Iterator<String> keys = json.keys();
                            Map<String, Object> data = new HashMap<String, Object>();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                data.put(key, json.opt(key));
                            }
                            // For example, the pref "deeplink_type_1" holding {"sdkId":"x"}
                            // becomes a one-entry map stored under the same key. An entry whose
                            // JSON does not parse is logged and skipped.
                            mCampaignCacheData.put(entry.getKey(), data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * A null map or type is ignored. Otherwise the map is stored in memory as the same object and
     * persisted as a JSON string under the same key.
     */
    private void saveToCache(Context context, DeepLinkType deepLinkType, Map<String, Object> params) {
        if (null == params || deepLinkType == null) {
            return;
        }

        String key = CACHE_KEY_PREFIX + deepLinkType.value;
        mCampaignCacheData.put(key, params);

        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                // putOpt ignores null values, so keys mapped to null are kept in memory but not
                // persisted.
                json.putOpt(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context.getApplicationContext(), SP_CAMPAIGN_CACHE);
        sp.saveString(key, json.toString());
    }

    /**
     * Removes both the in-memory and the persisted payload for the type. It is called only after a
     * successful upload.
     */
    private void deleteCache(Context context, DeepLinkType deepLinkType) {
        String key = CACHE_KEY_PREFIX + deepLinkType.value;
        if (mCampaignCacheData.containsKey(key)) {
            mCampaignCacheData.remove(key);
        }

        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context, SP_CAMPAIGN_CACHE);
        if (sp.contains(key)) {
            sp.remove(key);
        }
    }

    /**
     * Runs on WAExecutor and changes the params map in place, so a cached map also gains the
     * fields added here. On failure, retry decides the outcome: 0, 1 or 2 resubmit immediately
     * with retry + 1, while -1 or 3 go to the timed resend. Starting at 0, the attempts are 0, 1,
     * 2 and 3, and only the fourth failure is cached.
     */
    private void uploadCampaignData(final Context context, final DeepLinkType deepLinkType, final int retry, final Map<String, Object> params) {
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                // A cached payload keeps the advertising ID it was first sent with; only a new
                // payload looks it up, on this worker thread.
                if (!params.containsKey("adsId")) {
                    params.put("adsId", getGGAdvertisingId(context));
                }

                // Identity fields are overwritten with current SDK values on every attempt.
                params.put("sdkId", WASdkProperties.getInstance().getSdkId());
                params.put("sdkVer", WASdkVersion.SDK_VER);
                params.put("os", WASdkProperties.getInstance().getOS());
                params.put("clientId", WASdkProperties.getInstance().getClientId());
                params.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
                params.put("sdkType", "android");
                params.put("runPlatform", "android");

                // construct sign string
                StringBuilder signBuilder = new StringBuilder();
                // The values are joined in a fixed order through StringBuilder.append(Object), so
                // a missing key contributes the text "null". deviceBrand and sendSeq are sent but
                // are not part of the signed string.
                signBuilder.append(params.get("sdkId")).
                        append(params.get("sdkVer")).
                        append(params.get("sdkType")).
                        append(params.get("os")).
                        append(params.get("osVersion")).
                        append(params.get("runPlatform")).
                        append(params.get("systemVersion")).
                        append(params.get("clientId")).
                        append(params.get("appId")).
                        append(params.get("appKey")).
                        append(params.get("appVersion")).
                        append(params.get("deeplinkType")).
                        append(params.get("deeplink")).
                        append(params.get("language")).
                        append(params.get("carrier")).
                        append(params.get("wifi")).
                        append(params.get("imei")).
                        append(params.get("mac")).
                        append(params.get("idfa")).
                        append(params.get("idfv")).
                        append(params.get("adsId")).
                        append(params.get("androidId")).
                        append(params.get("deviceName")).
                        append(params.get("deviceType")).
                        append(params.get("model"));

                // cpsChannel is appended only when present, matching getParameters, which adds it
                // only for a non-empty channel.
                if (params.containsKey("cpsChannel")) {
                    signBuilder.append(params.get("cpsChannel"));
                }

                Object extInfo = params.get("extInfo");
                // A missing extInfo adds nothing to the string, whereas the other missing fields
                // add "null".
                signBuilder.append(extInfo == null ? "" : extInfo);

                LogUtil.d(WASdkConstants.TAG, "WACampaignHelper--Campaign report/sign string:" + signBuilder.toString());

                //construct sign
                String sign = null;
                try {
                    // If MD5 is unavailable the error is logged, sign stays null and the request
                    // is still built with that value.
                    sign = WAUtil.getMD5Hex(signBuilder.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(WASdkConstants.TAG, "WACampaignHelper--Campaign report/Get sign string failed: " + LogUtil.getStackTrace(e));
                }

                LogUtil.d(WASdkConstants.TAG, "WACampaignHelper--Campaign report/sign:" + sign);

                // TreeMap orders the request fields by key. appKey is removed after signing, so it
                // affects osign but is not sent.
                SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
                requestParams.putAll(params);
                requestParams.remove("appKey");
                requestParams.put("osign", sign);

                try {
                    HttpResult<String> result = HttpRequest.httpPostRequest(
                            WASdkConstants.TAG,
                            WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/event/install/first_launch.do",
                            requestParams);
                    String responseData = result.getResponseData();
                    LogUtil.d(WASdkConstants.TAG, "WACampaignHelper--Campaign report/response data:" + responseData);

                    // Success requires both HTTP 200 and a body code of 200. Every other outcome
                    // follows the same retry rule.
                    if (HttpURLConnection.HTTP_OK == result.getResponseCode()) {
                        JSONObject json = new JSONObject(responseData);
                        int code = json.optInt("code");
                        String msg = json.optString("msg");
                        if (200 == code) {
                            LogUtil.i(WASdkConstants.TAG, "WACampaignHelper--Campaign report/success: " + msg);
                            WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context, SP_CAMPAIGN_CACHE);
                            switch (deepLinkType) {
                                case ORGANIC:
                                    sp.saveBoolean(SP_KEY_ORGANIC_SEND_FLAG, true);
                                    break;
                                case GOOGLE:
                                    sp.saveBoolean(SP_KEY_GOOGLE_SEND_FLAG, true);
                                    // The stored referrer is removed along with setting the flag,
                                    // so the Google payload is never rebuilt.
                                    sp.remove(SP_KEY_GOOGLE_CAMPAIGN_REFERENCE);
                                    break;
                                case FACEBOOK:
                                    sp.saveBoolean(SP_KEY_FACEBOOK_SEND_FLAG, true);
                                    break;
                            }

                            // The cache entry is removed before unlocking, so a routine that
                            // acquires the lock afterwards does not find the accepted payload and
                            // resend it.
                            deleteCache(context, deepLinkType);
                            unlock(deepLinkType);
                        } else {
                            // Immediate resubmits keep the lock held, so no other send of this
                            // type can start during them.
                            if (retry >= 0 && retry <= 2) {
                                uploadCampaignData(context, deepLinkType, retry + 1, params);
                            } else {
                                // The enriched params are persisted, and the message object is the
                                // type itself. The send routines use hasMessages with that same
                                // object to detect a queued replay.
                                saveToCache(context, deepLinkType, params);
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RESEND_CAMPAIGN_DATA, deepLinkType), CAMPAIGN_DATA_RESEND_DELAY);
                                unlock(deepLinkType);
                            }
                        }
                    } else {
                        // The error body is also parsed as JSON. A body that is not JSON throws
                        // JSONException, which the catch below handles with the same retry rule.
                        JSONObject json = new JSONObject(responseData);
                        int code = json.optInt("code");
                        String msg = json.optString("msg");
                        LogUtil.e(WASdkConstants.TAG, "WACampaignHelper--Campaign report/error code: " + code + " message:" + msg);

                        if (retry >= 0 && retry <= 2) {
                            uploadCampaignData(context, deepLinkType, retry + 1, params);
                        } else {
                            saveToCache(context, deepLinkType, params);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RESEND_CAMPAIGN_DATA, deepLinkType), CAMPAIGN_DATA_RESEND_DELAY);
                            unlock(deepLinkType);
                        }
                    }
                } catch (IOException | JSONException e) {
                    // Network failures and unparsable response bodies both land here.
                    LogUtil.e(WASdkConstants.TAG, "WACampaignHelper--Campaign report/exception: " + LogUtil.getStackTrace(e));

                    if (retry >= 0 && retry <= 2) {
                        uploadCampaignData(context, deepLinkType, retry + 1, params);
                    } else {
                        saveToCache(context, deepLinkType, params);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RESEND_CAMPAIGN_DATA, deepLinkType), CAMPAIGN_DATA_RESEND_DELAY);
                        unlock(deepLinkType);
                    }
                }
            }
        });
    }

    /**
     * Maps each type to its volatile flag. lock, unlock and isLocked together form the per-type
     * in-progress guard described at the flag fields.
     */
    private void lock(DeepLinkType deepLinkType) {
        switch (deepLinkType) {
            case ORGANIC:
                mOrganicSendLocked = true;
                break;
            case GOOGLE:
                mGoogleSendLocked = true;
                break;
            case FACEBOOK:
                mFacebookSendLocked = true;
                break;
        }
    }

    private void unlock(DeepLinkType deepLinkType) {
        switch (deepLinkType) {
            case ORGANIC:
                mOrganicSendLocked = false;
                break;
            case GOOGLE:
                mGoogleSendLocked = false;
                break;
            case FACEBOOK:
                mFacebookSendLocked = false;
                break;
        }
    }

    private boolean isLocked(DeepLinkType deepLinkType) {
        switch (deepLinkType) {
            case ORGANIC:
                return mOrganicSendLocked;
            case GOOGLE:
                return mGoogleSendLocked;
            case FACEBOOK:
                return mFacebookSendLocked;
        }
        return false;
    }

    /**
     * Builds a fresh payload. Each call advances the persistent sendSeq counter even if the
     * payload is never sent.
     */
    private Map<String, Object> getParameters(Context context, DeepLinkType deepLinkType, String deepLinkUrl) {
        String clientId = WACoreProxy.getClientId(context);
        String version = "";
        PackageManager pm = context.getPackageManager();
        try {
            final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // If the package lookup fails, the app version is sent as "".
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephonyManager.getNetworkOperatorName();
        NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
        int wifi;
        // The wifi field is 0 when there is no current network, 1 on Wi-Fi and 2 on any other
        // network type.
        if (null == networkInfo) {
            wifi = 0;
        } else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
            wifi = 1;
        } else {
            wifi = 2;
        }

        String channel = WASdkProperties.getInstance().getChannel();

        Map<String, Object> params = new HashMap<String, Object>();
        // 公参
        params.put("sdkId", WASdkProperties.getInstance().getSdkId());
        params.put("sdkVer", WASdkVersion.SDK_VER);
        params.put("sdkType", "android");
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("osVersion", WAUtil.getClientOsVersion());
        params.put("runPlatform", "android");
        params.put("systemVersion", WAUtil.getClientOsVersionName());
        params.put("clientId", clientId);
        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
        params.put("appVersion", version);
        params.put("deeplinkType", deepLinkType.value);
        // ORGANIC is built with a null URL, so its deeplink field is "".
        params.put("deeplink", (null == deepLinkUrl) ? "" : deepLinkUrl);
        params.put("language", WAUtil.getCurrentLanguage(context));
        params.put("carrier", carrier);
        params.put("wifi", wifi);
        params.put("imei", WAUtil.getDeviceId(context));
        params.put("mac", WAUtil.getMac(context));
        // idfa and idfv are always empty here, but they keep their place in the signed string.
        params.put("idfa", "");
        params.put("idfv", "");
        params.put("androidId", WAUtil.getAndroidId(context));
        params.put("deviceName", WAUtil.getDeviceName());
        params.put("deviceType", WAUtil.getDeviceType());
        params.put("deviceBrand", WAUtil.getClientBrand());
        params.put("model", WAUtil.getClientModel());

        // cps 渠道
        if (!StringUtil.isEmpty(channel)) {
            params.put("cpsChannel", channel);
        }

        // extInfo is a JSON string, and uploadCampaignData appends that string unchanged to the
        // sign input.
        params.put("extInfo", getSimulateClientIdInfo(context));

        params.put("sendSeq", getSendSeq(context));

        return params;
    }

    /**
     * Collects build and device details into a JSON string. If one getter throws, the error is
     * logged and the fields already added are still returned; for example, a failure in
     * getStorageSize leaves the first seven fields. Null values are skipped by putOpt.
     */
    private String getSimulateClientIdInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("osVersion", WAUtil.getClientOsVersion());
            jsonObject.putOpt("osVersionName", WAUtil.getClientOsVersionName());
            jsonObject.putOpt("board", WAUtil.getClientBoard());
            jsonObject.putOpt("device", WAUtil.getClientDevice());
            jsonObject.putOpt("buildId", WAUtil.getClientBuildId());
            jsonObject.putOpt("brand", WAUtil.getClientBrand());
            jsonObject.putOpt("model", WAUtil.getClientModel());
            jsonObject.putOpt("storageSize", WAUtil.getStorageSize(context));
            jsonObject.putOpt("sysBootTime", WAUtil.getClientBuildTime());
            jsonObject.putOpt("countryCode", WAUtil.getCurrentCountryCode());
            jsonObject.putOpt("language", WAUtil.getCurrentLanguage(context));
            jsonObject.putOpt("deviceName", WAUtil.getDeviceName());
            jsonObject.putOpt("simOperator", WAUtil.getSimOperator(context));
        } catch (Exception e) {
            LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
        }
        return jsonObject.toString();
    }

    /**
     * Returns "" when the GOOGLE CORE component is unsupported or cannot be created; otherwise it
     * returns that component's value.
     */
    private String getGGAdvertisingId(Context context) {
        if (WASdkProperties.getInstance().isComponentSupported("GOOGLE", "CORE")) {
            final WAICore googleCore = (WAICore) WAComponentFactory.createComponent("GOOGLE", "CORE");
            if (null != googleCore) {
                return googleCore.getGGAdvertisingId(context);
            }
        }

        return "";
    }

}
