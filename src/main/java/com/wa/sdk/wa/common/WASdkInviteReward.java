/*
 * Reports social invites to the SDK backend and requests invite rewards, each as a signed HTTP
 * POST run on an AsyncTask once the singleton has checked that it is initialized, the user is
 * logged in, a server is entered and a game user id is set. Task results reach WACallback from
 * onPostExecute on the main thread, and any outcome other than 200 is reported as error code 400.
 * Only create-invite reports are made durable: a failed or cancelled one is written as JSON into a
 * dedicated shared-preferences file and re-sent through RewardHandler after a growing delay, and
 * initialize replays the stored entries. The handler, the preferences helper and the weak
 * application context are shared by all tasks. initialize must therefore run before any request,
 * and the singleton must first be built on a thread that has a Looper.
 */
package com.wa.sdk.wa.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in the one instance from getInstance; the task classes are non-static, so they
 * read mSharedPrefHelper, mHandler and mWeakContextRef from it when they finish.
 */
public class WASdkInviteReward {

    /**
     * Name of the preferences file that holds only pending create-invite retries, keyed by cache
     * key with a JSON record as value; syncInitRetryAll treats every entry in it as a retry.
     */
    private static final String SP_INVITE_REWARD_CACHE = "wa_sdk_invite_reward_cache";
    /**
     * Prefix of the per-platform, per-user flag key that is set in the separate wa_sdk_config file
     * once an install reward succeeds.
     */
    private static final String SP_KEY_REWARD_STATUS_PREFIX = "wa_invite_reward_already_";

    /**
     * Created lazily inside the class lock in getInstance, then kept for the life of the process.
     */
    private static WASdkInviteReward mInstance;
    /**
     * Built while the singleton is constructed, so it is bound to the Looper of the thread that
     * first calls getInstance; retry messages and the startup replay run on that thread.
     */
    private RewardHandler mHandler = new RewardHandler();
    /**
     * Holds the application context rather than the caller's, so the singleton never keeps an
     * activity alive; it can still read null, which the install task checks before writing its
     * flag.
     */
    private WeakReference<Context> mWeakContextRef;
    /**
     * Null until initialize runs; the request methods refuse to start while mInitialized is false,
     * so no task touches it before then.
     */
    private WASharedPrefHelper mSharedPrefHelper;
    /**
     * Set only after the preferences helper exists and never reset, so setup and replay happen
     * once per process.
     */
    private boolean mInitialized = false;

    private WASdkInviteReward() {
    }

    public static WASdkInviteReward getInstance() {
        // The class lock makes concurrent first calls share one instance; the Handler is created
        // inside this constructor call, on the calling thread.
        synchronized (WASdkInviteReward.class) {
            if (mInstance == null) {
                mInstance = new WASdkInviteReward();
            }
            return mInstance;
        }
    }

    /**
     * Initial sdk manager common data and service, reload cache.
     *
     * @param context Context
     */
    public void initialize(Context context) {
        // A repeat call only refreshes the context reference when the weak reference has been
        // cleared; cached retries are not replayed again.
        if (mInitialized) {
            if (mWeakContextRef == null || mWeakContextRef.get() == null) {
                mWeakContextRef = new WeakReference<>(context.getApplicationContext());
            }
            return;
        }

        mWeakContextRef = new WeakReference<>(context.getApplicationContext());

        // Must be created before mInitialized is set and before the replay below, since the replay
        // runnable and every task callback read it.
        mSharedPrefHelper = WASharedPrefHelper.newInstance(context, SP_INVITE_REWARD_CACHE);

        mInitialized = true;

        // Queues the replay on mHandler instead of running it here, so it happens on the handler's
        // thread after this call returns.
        syncInitRetryAll();
    }

    /**
     * Create user invite relationship
     *
     * @param platform  Platform
     * @param requestId request requestId
     * @param inviteeIds invitees user id
     * @param callback  result callback
     */
    public void createInviteRecord(String platform, String requestId, String inviteeIds,
                                   WACallback<WAResult> callback) {
        // Guards run in a fixed order (initialized, logged in, on a server, game user id set); the
        // first one that fails reports its code and returns without starting a task, and with a
        // null callback the call simply does nothing.
        if (!mInitialized) {
            if (callback != null) {
                callback.onError(WACallback.CODE_SDK_UNINITIALIZED, "Sdk uninitialized", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(WACallback.CODE_NOT_LOGIN, "Not loginAccount yet!", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isOnServer()) {
            if (callback != null) {
                callback.onError(-208, "Not enter a server yet", null, null);
            }
            return;
        }

        if (StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())) {
            if (callback != null) {
                callback.onError(-212, "Game user id not set yet", null, null);
            }
            return;
        }

        // User, game user and server ids are captured now, so a later retry reports the same
        // identity even if the session changes; duration 0 and a null cache key mark a first
        // attempt, which on failure gets a new cache entry and a one-minute delay.
        CreateInvitedTask task = new CreateInvitedTask(platform, requestId, inviteeIds,
                WASdkProperties.getInstance().getUserId(), WASdkProperties.getInstance().getGameUserId(),
                WASdkProperties.getInstance().getServerId(), 0, null,
                callback);
        // execute is the AsyncTask entry point and is expected on the main thread; the HTTP work
        // happens in doInBackground.
        task.execute();
    }

    /**
     * Invite install reward, app invite game.
     *
     * @param platform       invitor's platform
     * @param platformUserId invitor's platform user id
     * @param accessToken    invitor's access token
     * @param inviteeIds    invitees user id
     * @param callback       result callback
     */
    public void inviteInstallReward(String platform, String platformUserId, String accessToken,
                                    String inviteeIds, WACallback<WAResult> callback) {
        // Same guard sequence and error codes as createInviteRecord.
        if (!mInitialized) {
            if (callback != null) {
                callback.onError(WACallback.CODE_SDK_UNINITIALIZED, "Sdk uninitialized", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(WACallback.CODE_NOT_LOGIN, "Not loginAccount yet!", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isOnServer()) {
            if (callback != null) {
                callback.onError(-208, "Not enter a server yet", null, null);
            }
            return;
        }

        if (StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())) {
            if (callback != null) {
                callback.onError(-212, "Game user id not set yet", null, null);
            }
            return;
        }

        // The task reads the current user, game user and server ids in its own constructor; this
        // path has no cache or retry, so a failure reaches the callback only.
        InviteInstallRewardTask task = new InviteInstallRewardTask(platform, platformUserId, accessToken,
                inviteeIds, 0, callback);
        task.execute();
    }

    /**
     * Invite event reward.
     *
     * @param platform  invite platform
     * @param eventName eventName
     * @param callback  result callback
     */
    public void inviteEventReward(String platform, String eventName, WACallback<WAResult> callback) {
        // Same guards as the other request methods; the event task likewise reports once and is
        // never retried.
        if (!mInitialized) {
            if (callback != null) {
                callback.onError(WACallback.CODE_SDK_UNINITIALIZED, "Sdk uninitialized", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(WACallback.CODE_NOT_LOGIN, "Not loginAccount yet!", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isOnServer()) {
            if (callback != null) {
                callback.onError(-208, "Not enter a server yet", null, null);
            }
            return;
        }

        if (StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())) {
            if (callback != null) {
                callback.onError(-212, "Game user id not set yet", null, null);
            }
            return;
        }

        InviteEventRewardTask task = new InviteEventRewardTask(platform, eventName, 0, callback);
        task.execute();
    }

    /**
     * Builds the flag key written after a successful install reward, e.g. platform p and user u1
     * give wa_invite_reward_already_p_u1; it is public so the flag can be read back from
     * wa_sdk_config with the same arguments.
     */
    public String getRewardStatusSPKey(String platform, String platformUserId) {
        return SP_KEY_REWARD_STATUS_PREFIX + platform + "_" + platformUserId;
    }

    /**
     * Replays stored create-invite records right after initialization, so reports that failed in
     * an earlier run are sent again.
     */
    private void syncInitRetryAll() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler thread; getAll returns the file's current entries, each a
                // cache key mapped to the JSON built by createRewardCacheJsonStr.
                Map<String, ?> all = mSharedPrefHelper.getAll();
                if (all.isEmpty()) {
                    return;
                }

                for (String cacheKey : all.keySet()) {
                    // Skips a key only when a queued MSG_RETRY_REPORT message carries this same
                    // key object; otherwise the record is sent at once instead of waiting for its
                    // stored delay.
                    if (!mHandler.hasMessages(RewardHandler.MSG_RETRY_REPORT, cacheKey)) {
                        retry(cacheKey, (String) all.get(cacheKey));
                    }
                }
            }
        });
    }

    /**
     * Delivers the delayed create-invite retries that saveCacheAndRetry schedules.
     */
    @SuppressLint("HandlerLeak")
    private class RewardHandler extends Handler {

        /**
         * The what value of retry messages; their obj is the cache key string.
         */
        public static final int MSG_RETRY_REPORT = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_RETRY_REPORT) {
                String cacheKey = (String) msg.obj;

                // Re-reads the record at delivery time, so an entry removed by a success in the
                // meantime yields an empty string and retry ends the chain.
                String data = mSharedPrefHelper.getString(cacheKey, "");
                retry(cacheKey, data);
            }
        }
    }

    /**
     * Serializes one pending create-invite report. putOpt skips null values, so a null requestId
     * is left out and comes back as an empty string from optString in retry. Returns null only on
     * JSONException, in which case saveCacheAndRetry stores nothing.
     */
    private String createRewardCacheJsonStr(String platform, String userId, String gameUserId, String serverId,
                                            String requestId, String inviteeIds, long duration,
                                            String cacheKey) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("platform", platform);
            jsonObject.putOpt("userId", userId);
            jsonObject.putOpt("gameUserId", gameUserId);
            jsonObject.putOpt("serverId", serverId);
            jsonObject.putOpt("requestId", requestId);
            jsonObject.putOpt("inviteeIds", inviteeIds);
            // The delay just chosen by getDuration; the next failure grows the delay from this
            // value.
            jsonObject.putOpt("duration", duration);
            jsonObject.putOpt("cacheKey", cacheKey);
        } catch (JSONException e) {
            LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward--" + LogUtil.getStackTrace(e));
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * Rebuilds a CreateInvitedTask from a stored record with its saved duration and cache key and
     * no callback, so a retried report notifies nobody and, on success, deletes its own entry.
     */
    private void retry(String cacheKey, String cacheJson) {
        // An empty string means there is no record under that key, as when it was already removed;
        // nothing is sent and nothing is rescheduled.
        if (StringUtil.isEmpty(cacheJson)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(cacheJson);
            String platform = jsonObject.optString("platform");
            String userId = jsonObject.optString("userId");
            String gameUserId = jsonObject.optString("gameUserId");
            String serverId = jsonObject.optString("serverId");
            String requestId = jsonObject.optString("requestId");
            String inviteeIds = jsonObject.optString("inviteeIds");
            long duration = jsonObject.optLong("duration");

            CreateInvitedTask task = new CreateInvitedTask(platform, requestId, inviteeIds,
                    userId, gameUserId, serverId, duration, cacheKey,
                    null);
            task.execute();
        } catch (JSONException e) {
            LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward--" + LogUtil.getStackTrace(e));
            // A record that cannot be parsed is dropped so it is not replayed on each startup.
            mSharedPrefHelper.remove(cacheKey);
        }
    }

    /**
     * Key for a new cache entry, e.g. cache_p_ followed by the current epoch milliseconds for
     * platform p, so separate failures get separate keys.
     */
    private String getCacheKey(String method) {
        return "cache_" + method + "_" + System.currentTimeMillis();
    }

    /**
     * Back-off for the next retry, in milliseconds: below 1 minute gives 1 minute, below 5 gives
     * 5, below 30 adds 5, otherwise 30. Starting from 0 the delays run 1, 5, 10, 15, 20, 25 and 30
     * minutes, then stay at 30.
     */
    private long getDuration(long currentDuration) {
        if (currentDuration < 60000L) {
            currentDuration = 60000L;
        } else if (currentDuration < 5 * 60000L) {
            currentDuration = 5 * 60000L;
        } else if (currentDuration < 30 * 60000L) {
            currentDuration += 5 * 60000L;
        } else {
            currentDuration = 30 * 60000L;
        }
        return currentDuration;
    }

    /**
     * Asks the backend to grant the invite-install reward for the current user; one attempt only,
     * and on success the reward flag is recorded locally.
     */
    private class InviteInstallRewardTask extends AsyncTask<String, Integer, WAResult> {

        private String mmUserId;
        private String mmServerId;
        private String mmGameUserId;
        private String mmPlatform;
        private String mmPlatformUserId;
        private String mmAccessToken;
        private String mmInviteeIds;
        private long mmDuration;
        private WACallback<WAResult> mmCallback;

        public InviteInstallRewardTask(String platform, String platformUserId, String accessToken,
                                       String inviteeIds, long duration,
                                       WACallback<WAResult> callback) {
            // Identity is taken from WASdkProperties when the task is built, not when it runs.
            mmUserId = WASdkProperties.getInstance().getUserId();
            mmGameUserId = WASdkProperties.getInstance().getGameUserId();
            mmServerId = WASdkProperties.getInstance().getServerId();
            mmPlatform = platform;
            mmPlatformUserId = platformUserId;
            mmAccessToken = accessToken;
            mmInviteeIds = inviteeIds;
            mmDuration = duration;
            mmCallback = callback;
        }

        @Override
        protected WAResult doInBackground(String... params) {
            WAResult waResult = new WAResult();
            // sign=md5( appId + appKey + version + clientId + userId + serverId + igu + pAccessToken + inviteIds + platform)
            StringBuilder signBuilder = new StringBuilder();
            // The app key is part of the hashed string but is never posted; the fields are joined
            // with no separator, so their order here decides the digest sent as osign.
            signBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(mmUserId)
                    .append(mmServerId)
                    .append(mmGameUserId)
                    .append(mmAccessToken)
                    .append(mmInviteeIds)
                    .append(mmPlatform);
            // Stays null if MD5 is unavailable; the request is still sent, with a null osign
            // value.
            String signature = null;
            try {
                signature = WAUtil.getMD5Hex(signBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(WASdkConstants.TAG, "WASdkInviteReward--sign:" + signature);

            // TreeMap keeps the parameters sorted by key name.
            SortedMap<String, String> params2Post = new TreeMap();
            params2Post.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params2Post.put("clientId", WASdkProperties.getInstance().getClientId());
            params2Post.put("os", WASdkProperties.getInstance().getOS());
            params2Post.put("sdkVer", WASdkVersion.SDK_VER);
            params2Post.put("inviteeUserId", mmUserId);
            params2Post.put("inviteeGameUserId", mmGameUserId);
            params2Post.put("inviteeServerId", mmServerId);
            params2Post.put("platform", mmPlatform);
            params2Post.put("accessToken", mmAccessToken);
            params2Post.put("inviteIds", mmInviteeIds);
            params2Post.put("osign", signature);

            try {
                // Blocking POST on the background thread; an IOException from it becomes code 400
                // with the exception text as the message.
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/invite_install.do", params2Post);

                String response = httpResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WASdkInviteReward--Invite reward response:" + response);

                // On HTTP 200 the body's code decides; unlike the other two tasks, a backend code
                // other than 200 is kept as the result code, e.g. a body code of 301 gives result
                // code 301.
                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (200 == code) {
                        waResult.setCode(200);
                        waResult.setMessage(StringUtil.isEmpty(msg) ? "Invite reward http request success" : msg);
                    } else {
                        waResult.setCode(code); // error code from backend
                        waResult.setMessage(StringUtil.isEmpty(msg) ? "Invite reward http request error" : msg);
                    }

                } else {
                    // A non-200 HTTP status still parses the body for a message; the result code
                    // is forced to 400, and the body's code only appears in the fallback message.
                    // A body that is not JSON throws JSONException and lands in the catch.
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    waResult.setCode(400); // set sdk error code
                    waResult.setMessage(StringUtil.isEmpty(msg) ? "Invite reward http request error: " + code : msg);
                }
            } catch (IOException | JSONException e) {
                waResult.setCode(400);
                waResult.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward--Invite reward error: " + LogUtil.getStackTrace(e));
            }
            return waResult;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }

            // Only result code 200 counts as success; the 400 and default branches both report
            // error code 400, while the backend code stays readable in the passed result.
            switch (result.getCode()) {
                case 200: {
                    if (mmCallback != null) {
                        mmCallback.onSuccess(200, result.getMessage(), result);
                    }

                    // The callback runs before the flag is saved, and if the context reference has
                    // been cleared the flag is not written.
                    Context context = mWeakContextRef.get();
                    if (context != null) {
                        // remember that the install reward was granted
                        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
                        // Writes to the shared wa_sdk_config file, not to the retry cache file.
                        sharedPrefHelper.saveBoolean(getRewardStatusSPKey(mmPlatform, mmPlatformUserId), true);
                    }
                    break;
                }
                case 400: {
                    if (mmCallback != null) {
                        mmCallback.onError(400, result.getMessage(), result, null);
                    }
                    break;
                }
                default: {
                    if (mmCallback != null) {
                        mmCallback.onError(400, result.getMessage(), result, null);
                    }
                    break;
                }
            }
        }

        /**
         * No-argument overload of AsyncTask.cancel: notifies the callback first, then interrupts
         * the running task; nothing is cached or retried.
         */
        public boolean cancel() {
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
            return cancel(true);
        }
    }


    /**
     * Reports an invite (request id and invitee ids) to the backend; the only task whose failures
     * are cached and retried, serving both first attempts and replays built by retry.
     */
    private class CreateInvitedTask extends AsyncTask<String, Integer, WAResult> {

        private String mmUserId;
        private String mmServerId;
        private String mmGameUserId;
        private String mmPlatform;
        private String mmRequestId;
        private String mmInviteeIds;
        /**
         * Delay used for the attempt that produced this task, 0 for a first attempt;
         * saveCacheAndRetry grows it on failure.
         */
        private long mmDuration;
        /**
         * Null for a first attempt; for a replay, the preferences key of the stored record, reused
         * so retries overwrite one entry instead of adding new ones.
         */
        private String mmCacheKey;
        private WACallback<WAResult> mmCallback;

        public CreateInvitedTask(String platform, String requestId, String inviteeIds,
                                 String userId, String gameUserId, String serverId,
                                 long duration, String cacheKey, WACallback<WAResult> callback) {
            mmUserId = userId;
            mmGameUserId = gameUserId;
            mmServerId = serverId;
            mmPlatform = platform;
            mmRequestId = requestId;
            mmInviteeIds = inviteeIds;
            mmDuration = duration;
            mmCacheKey = cacheKey;
            mmCallback = callback;
        }

        @Override
        protected WAResult doInBackground(String... params) {
            WAResult waResult = new WAResult();
            // sign=md5( appId + appKey + version + clientId + userId + serverId + igu + requestId + inviteeIds + platform)
            StringBuilder signBuilder = new StringBuilder();
            // Hashes the request id where the install task hashes the access token; fields are
            // joined without separators.
            signBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(mmUserId)
                    .append(mmServerId)
                    .append(mmGameUserId)
                    .append(mmRequestId)
                    .append(mmInviteeIds)
                    .append(mmPlatform);
            String signature = null;
            try {
                signature = WAUtil.getMD5Hex(signBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward----Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(WASdkConstants.TAG, "WASdkInviteReward----sign:" + signature);

            // Parameter names differ from the reward tasks: the user fields are posted as userId,
            // serverId and gameUserId, without the invitee prefix.
            SortedMap<String, String> params2Post = new TreeMap<String, String>();
            params2Post.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params2Post.put("clientId", WASdkProperties.getInstance().getClientId());
            params2Post.put("os", WASdkProperties.getInstance().getOS());
            params2Post.put("sdkVer", WASdkVersion.SDK_VER);
            params2Post.put("userId", mmUserId);
            params2Post.put("serverId", mmServerId);
            params2Post.put("gameUserId", mmGameUserId);
            params2Post.put("requestId", mmRequestId);
            params2Post.put("inviteeIds", mmInviteeIds);
            params2Post.put("platform", mmPlatform);
            params2Post.put("osign", signature);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/create_invite.do", params2Post);

                String response = httpResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WASdkInviteReward--Invite reward response:" + response);

                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (200 == code) {
                        waResult.setCode(200);
                        waResult.setMessage(StringUtil.isEmpty(msg) ? "Invite reward http request success" : msg);

                    } else {
                        // Any backend code other than 200 is collapsed to 400, so every failure
                        // takes the retry path in onPostExecute.
                        waResult.setCode(400);
                        waResult.setMessage(StringUtil.isEmpty(msg) ? "Invite reward http request error" : msg);
                    }

                } else {
                    // Non-200 HTTP status: code 400 with the body message, or a fallback that
                    // includes the body code.
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    waResult.setCode(400);
                    waResult.setMessage(StringUtil.isEmpty(msg) ? "Invite reward http request error: " + code : msg);
                }

            } catch (IOException | JSONException e) {
                waResult.setCode(400);
                waResult.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward--Invite reward error: " + LogUtil.getStackTrace(e));
            }
            return waResult;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }

            switch (result.getCode()) {
                case 200: {
                    // notify server send invite result success, remove cache if it has one
                    if (mmCacheKey != null && mSharedPrefHelper.contains(mmCacheKey)) {
                        mSharedPrefHelper.remove(mmCacheKey);
                    }
                    LogUtil.i(WASdkConstants.TAG, "WASdkInviteReward--Create invite request success(/v2/create_invite.do): " + result.getCode());
                    // Replays built by retry carry no callback, so only first attempts notify the
                    // caller.
                    if (mmCallback != null) {
                        mmCallback.onSuccess(200, result.getMessage(), result);
                    }
                    break;
                }
                case 400: {
                    // Any failure stores the record and schedules the next attempt; e.g. a first
                    // failure waits one minute, and a record that last waited 10 minutes waits 15
                    // next.
                    saveCacheAndRetry(mmPlatform, mmUserId, mmGameUserId, mmServerId, mmRequestId,
                            mmInviteeIds, mmDuration, mmCacheKey);

                    LogUtil.i(WASdkConstants.TAG, "WASdkInviteReward--Create invite request error(/v2/create_invite.do): " + result.getCode());
                    // The caller hears of the failure even though the report keeps being retried
                    // in the background.
                    if (mmCallback != null) {
                        mmCallback.onError(400, result.getMessage(), result, null);
                    }
                    break;
                }
                default: {
                    saveCacheAndRetry(mmPlatform, mmUserId, mmGameUserId, mmServerId, mmRequestId,
                            mmInviteeIds, mmDuration, mmCacheKey);

                    LogUtil.i(WASdkConstants.TAG, "WASdkInviteReward--Create invite request error(/v2/create_invite.do): " + result.getCode());
                    if (mmCallback != null) {
                        mmCallback.onError(400, result.getMessage(), result, null);
                    }
                    break;
                }
            }
        }

        public boolean cancel() {
            // Cancelling also persists the report and schedules a retry, then notifies onCancel
            // and interrupts the task, after which the result switch is skipped.
            saveCacheAndRetry(mmPlatform, mmUserId, mmGameUserId, mmServerId, mmRequestId,
                    mmInviteeIds, mmDuration, mmCacheKey);

            if (mmCallback != null) {
                mmCallback.onCancel();
            }
            return cancel(true);
        }


        /**
         * Grows the delay, picks the existing key or a new one, writes the JSON record and queues
         * MSG_RETRY_REPORT on mHandler after that delay.
         */
        private void saveCacheAndRetry(String platform, String userId, String gameUserId, String serverId,
                                       String requestId, String inviteeIds, long duration, String cacheKey) {
            duration = getDuration(duration);
            // Reusing cacheKey keeps one preferences entry per report across all its retries.
            String key = ((cacheKey == null) ? getCacheKey(platform) : cacheKey);
            String data = createRewardCacheJsonStr(platform, userId, gameUserId, serverId, requestId,
                    inviteeIds, duration, key);
            // If serialization failed nothing is written, so the queued message later finds no
            // record and the chain ends there.
            if (!StringUtil.isEmpty(data)) {
                mSharedPrefHelper.saveString(key, data);
            }
            // The message object is the key string; RewardHandler reads the record again when the
            // delay expires.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(RewardHandler.MSG_RETRY_REPORT, key), duration);
        }

    }


    /**
     * Asks the backend to grant a reward for a named event for the current user; one attempt, with
     * no cache and no local flag.
     */
    private class InviteEventRewardTask extends AsyncTask<String, Integer, WAResult> {

        private String mmUserId;
        private String mmServerId;
        private String mmGameUserId;
        private String mmPlatform;
        private String mmEventName;
        private long mmDuration;
        private WACallback<WAResult> mmCallback;

        public InviteEventRewardTask(String platform, String eventName, long duration,
                                     WACallback<WAResult> callback) {
            mmUserId = WASdkProperties.getInstance().getUserId();
            mmGameUserId = WASdkProperties.getInstance().getGameUserId();
            mmServerId = WASdkProperties.getInstance().getServerId();
            mmPlatform = platform;
            mmEventName = eventName;
            mmDuration = duration;
            mmCallback = callback;
        }

        @Override
        protected WAResult doInBackground(String... params) {
            WAResult waResult = new WAResult();
            /* sign=md5( appId + appKey + version + clientId + userId + serverId + igu + eventName + platform)*/
            StringBuilder signBuilder = new StringBuilder();
            // Same signing scheme, with the event name as the only request-specific field.
            signBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(mmUserId)
                    .append(mmServerId)
                    .append(mmGameUserId)
                    .append(mmEventName)
                    .append(mmPlatform);
            String signature = null;
            try {
                signature = WAUtil.getMD5Hex(signBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(WASdkConstants.TAG, "WASdkInviteReward--sign:" + signature);

            SortedMap<String, String> params2Post = new TreeMap();
            params2Post.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params2Post.put("clientId", WASdkProperties.getInstance().getClientId());
            params2Post.put("os", WASdkProperties.getInstance().getOS());
            params2Post.put("sdkVer", WASdkVersion.SDK_VER);
            // Posts the user fields under invitee-prefixed names, as the install task does.
            params2Post.put("inviteeUserId", mmUserId);
            params2Post.put("inviteeServerId", mmServerId);
            params2Post.put("inviteeGameUserId", mmGameUserId);
            params2Post.put("platform", mmPlatform);
            params2Post.put("eventName", mmEventName);
            params2Post.put("osign", signature);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/invite_reward.do", params2Post);

                String response = httpResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WASdkInviteReward--Invite event reward response:" + response);

                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (200 == code) {
                        waResult.setCode(200);
                        waResult.setMessage(StringUtil.isEmpty(msg) ? "Invite event reward http request success" : msg);

                    } else {
                        // Backend codes other than 200 become 400, as in the create-invite task.
                        waResult.setCode(400);
                        waResult.setMessage(StringUtil.isEmpty(msg) ? "Invite event reward http request error" : msg);
                    }

                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    waResult.setCode(400); // set sdk error code
                    waResult.setMessage(StringUtil.isEmpty(msg) ? "Invite event reward http request error: " + code : msg);
                }

            } catch (IOException | JSONException e) {
                waResult.setCode(400);
                waResult.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward--Invite event reward error: " + LogUtil.getStackTrace(e));
            }
            return waResult;
        }


        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }

            // Callback only; neither outcome changes any stored state.
            switch (result.getCode()) {
                case 200: {
                    if (mmCallback != null) {
                        mmCallback.onSuccess(200, result.getMessage(), result);
                    }
                    break;
                }
                case 400: {
                    if (mmCallback != null) {
                        mmCallback.onError(400, result.getMessage(), result, null);
                    }
                    break;
                }
                default: {
                    if (mmCallback != null) {
                        mmCallback.onError(400, result.getMessage(), result, null);
                    }
                    break;
                }
            }
        }

        /**
         * Same cancel overload as the install task: onCancel, then cancel(true), with nothing
         * cached.
         */
        public boolean cancel() {
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
            return cancel(true);
        }
    }

}
