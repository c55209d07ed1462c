/*
 * Routes a login through one of two login types and keeps a cache of the login ways the server
 * reports as available. login turns an optional JSON parameter string into APPSELF or GUEST and
 * passes it to loginWA. initialize, while mInitialized is still false, tracks an event and starts
 * a background fetch of login ways before calling the base class. queryLoginType runs a
 * LoginTypeTask that posts a signed request off the main thread, then on the main thread refills
 * mLoginTypeMap and answers the caller. getLoginTypeData and isLoginPlatformOn read only that map,
 * so they reflect the last successful fetch.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;

import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WASdkLogin extends WALogin {

    private static WASdkLogin mInstance = null;

    private WASdkLogin() { }

    /**
     * Creates the single instance on the first call; the null check and creation happen under the
     * class lock, so concurrent first calls still share one object.
     */
    public static WASdkLogin getInstance() {
        synchronized (WASdkLogin.class) {
            if (mInstance == null) {
                mInstance = new WASdkLogin();
            }
        }

        return mInstance;
    }

    /**
     * 初始化登录模块
     *
     * @param context
     */
    @Override
    public void initialize(Context context) {
        // The tracking event and the login-way fetch happen only before initialization is done;
        // the fetch passes a null callback, so its result only fills the map and sends the display
        // tracking event.
        if (!mInitialized) {
            WAEvent event = new WAEvent.Builder()
                    .setDefaultEventName("ghw_initiated_login_way")
                    .build();
            event.track(context);
            queryLoginType(null);
        }

        // The base initialize runs on every call, whether or not the block above ran.
        super.initialize(context);
    }


    /**
     * 登录
     *
     * @param activity
     * @param callback
     * @param loginParams
     */
    public void login(Activity activity, WACallback<WALoginResult> callback, String loginParams) {
        // Before initialization no login is attempted and the caller gets code 400.
        if (!mInitialized) {
            LogUtil.e(WASdkConstants.TAG, "WASdkUser--Sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }

        resetContextIfNeeded(activity);

        String loginType;
        String jsonPuserid = "";
        String jsonTocken = "";
        // 非自有登录时原样传递登录参数
        String jsonExtinfo = loginParams;

        // Parsing examples: {"appSelfLogin":true,"puserId":"u1","accessToken":"t1","extInfo":"x"}
        // gives APPSELF with u1, t1 and x; {"appSelfLogin":false} gives GUEST with the whole
        // string as extinfo. A missing key makes optString return "" and optBoolean return false.
        if (!StringUtil.isEmpty(loginParams)) {
            try {
                JSONObject jsonObject = new JSONObject(loginParams);
                boolean appSelfLogin = jsonObject.optBoolean("appSelfLogin");
                if (appSelfLogin) {
                    loginType = "APPSELF";
                    jsonPuserid = jsonObject.optString("puserId");
                    jsonTocken = jsonObject.optString("accessToken");
                    jsonExtinfo = jsonObject.optString("extInfo");
                } else {
                    loginType = "GUEST";
                }
            } catch (JSONException e) {
                // Text that is not valid JSON falls back to GUEST, and jsonExtinfo still holds the
                // raw string.
                loginType = "GUEST";
                LogUtil.e(WASdkConstants.TAG, "" + LogUtil.getStackTrace(e));
            }
        } else {
            loginType = "GUEST";
        }

        // The login-type event is tracked before loginWA starts.
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(activity, loginType);

        loginWA(loginType, jsonPuserid, jsonTocken, callback, jsonExtinfo);
    }


    /**
     * 清除登录缓存
     */
    public void clearLoginCache() {
        // Without a session there is nothing to reset, so the call does nothing.
        if (mLoginSession == null) {
            return;
        }
        mLoginSession.resetLastLoginPlatform();
    }

    // 登录方式异步任务
    private LoginTypeTask mLoginTypeTask = null;
    // 登录方式数据 K-V: String-WASdkLoginType
    private final Map<String, WASdkLoginType> mLoginTypeMap = new HashMap<>();


    /**
     * 预加载登录可用方式数据
     */
    public void queryLoginType(WACallback<WASdkLoginTypeResult> callback) {
        // A running fetch is cancelled so only the newest one fills the map; the cancelled task
        // reports onCancel to its own callback instead of a result. A new task is built each time
        // because an AsyncTask can run only once.
        if (mLoginTypeTask != null && !mLoginTypeTask.isCancelled()) {
            mLoginTypeTask.cancel(true);
        }

        mLoginTypeTask = new LoginTypeTask(callback);
        mLoginTypeTask.execute();
    }


    /**
     * 获取可用登录方式数据
     *
     * @return Collection<WASdkLoginType>
     */
    public Collection<WASdkLoginType> getLoginTypeData() {
        // Returns the HashMap's live values view, so later refreshes show through it and the order
        // is not fixed.
        return mLoginTypeMap.values();
    }


    /**
     * 判断指定登录类型是否可用
     *
     * @param loginPlatform 登录类型
     * @return 是否可用
     */
    public boolean isLoginPlatformOn(String loginPlatform) {
        // Matches the platform string exactly as the server sent it in the "platform" field.
        return mLoginTypeMap.containsKey(loginPlatform);
    }


    /**
     * 更新数据源
     *
     * @param list 登录类型列表
     */
    private void updateLoginTypeData(Collection<WASdkLoginType> list) {
        // A null list keeps the previous data; otherwise the map is replaced entirely and, for a
        // repeated platform, the last entry wins.
        if (list == null) {
            return;
        }

        mLoginTypeMap.clear();
        for (WASdkLoginType type : list) {
            mLoginTypeMap.put(type.getPlatform(), type);
        }
    }


    /**
     * 获取登录类型异步任务
     */
    private class LoginTypeTask extends AsyncTask<String, Integer, WASdkLoginTypeResult> {

        /**
         * May be null, as when initialize starts the fetch; every use below checks for null.
         */
        private WACallback<WASdkLoginTypeResult> mmCallback = null;

        public LoginTypeTask(WACallback<WASdkLoginTypeResult> callback) {
            mmCallback = callback;
        }

        @Override
        protected WASdkLoginTypeResult doInBackground(String... param) {
            // Runs off the main thread and always returns a result: code 200 with data on success,
            // otherwise the server's code or 400 with a message.
            WASdkLoginTypeResult result = new WASdkLoginTypeResult();

            // 签名字符串
            StringBuilder text = new StringBuilder()
                    .append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getOS())
                    .append("android")
                    .append("android")
                    .append(WASdkProperties.getInstance().getClientId());

            // 加密
            String sign = null;
            // If MD5 is unavailable the sign stays null and the request is still sent with it.
            try {
                sign = WAUtil.getMD5Hex(text.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin type--Get sign string failed: " + LogUtil.getStackTrace(e));
            }

            LogUtil.d(WASdkConstants.TAG, "WASdkLogin type--sign:" + sign);

            // 构造sting参数
            SortedMap<String, String> strMap = new TreeMap<>();
            // The TreeMap keeps the parameters ordered by key name.
            strMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            // 渠道ID
            strMap.put("clientId", WASdkProperties.getInstance().getClientId());
            // 系统类型
            strMap.put("os", WASdkProperties.getInstance().getOS());
            // 运行平台
            strMap.put("runPlatform", "android");
            // SDK版本
            strMap.put("sdkVer", WASdkVersion.SDK_VER);
            // SDK类型
            strMap.put("sdkType", "android");

            strMap.put("osign", sign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v4/login_way.do", strMap);

                String resultData = httpResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WASdkLogin type--response data:" + resultData);

                // Success needs both HTTP 200 and a code of 200 inside the JSON body.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(resultData);
                    // 解析返回结果
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    result.setCode(code);

                    if (200 == code) {   // 请求成功
                        result.setMessage(StringUtil.isEmpty(msg) ? "Get data success" : msg);
                        // size comes from the server field and can differ from the number of items
                        // kept, for example "size":2 with one item whose platform is empty gives
                        // one item.
                        int size = jsonObject.optInt("size", 0);
                        result.setSize(size);
                        // 结果集
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemObject = jsonArray.optJSONObject(i);
                                if (itemObject != null) {
                                    String platform = itemObject.optString("platform");
                                    // Items without a platform are skipped because the platform is
                                    // the map key in updateLoginTypeData.
                                    if (StringUtil.isEmpty(platform)) {
                                        continue;
                                    }
                                    WASdkLoginType entity = new WASdkLoginType(platform, itemObject.optString("logoUrl"));
                                    result.addData(entity);
                                }
                            }
                        }
                    } else {    // 请求失败
                        result.setMessage(StringUtil.isEmpty(msg) ? "Http request error: " + code : msg);
                    }
                } else {    // 网络请求失败
                    // A non-200 reply body is still parsed as JSON; if it is not JSON, the
                    // exception path below sets code 400.
                    JSONObject jsonObject = new JSONObject(resultData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    result.setCode(code);
                    result.setCode(400);
                    result.setMessage(StringUtil.isEmpty(msg) ? "http request error: " + code : msg);
                }

            } catch (Exception e) {
                // Any exception, including a failed connection or bad JSON, ends as code 400 with
                // the exception text as message.
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin type--error: " + LogUtil.getStackTrace(e));
            }

            return result;
        }

        @Override
        protected void onCancelled(WASdkLoginTypeResult result) {
            super.onCancelled(result);
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(WASdkLoginTypeResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                if (mmCallback != null) {
                    mmCallback.onCancel();
                }
                return;
            }

            // Only code 200 counts as success; the event records how many login ways came back,
            // for example "2", and failures record "-1".
            if (200 == result.getCode()) {
                // ***************************记录登录渠道展示事件***************************
                if (mContextWeakRef != null) {
                    LoginTrack.getInstance().ghwPostLoginWay(mContextWeakRef.get(), "" + result.getData().size());
                }
                // ************************************************************************
                updateLoginTypeData(result.getData());
                if (mmCallback != null) {
                    mmCallback.onSuccess(result.getCode(), result.getMessage(), result);
                }
            } else {
                // ***************************记录登录渠道展示事件失败***************************
                if (mContextWeakRef != null) {
                    LoginTrack.getInstance().ghwPostLoginWay(mContextWeakRef.get(), "-1");
                }
                // ************************************************************************
                if (mmCallback != null) {
                    mmCallback.onError(result.getCode(), result.getMessage(), result, null);
                }
            }
        }
    }
}
