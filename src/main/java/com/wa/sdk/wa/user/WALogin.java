/*
 * Logs a user in against the SDK server and keeps the outcome in a persisted WALoginSession.
 * initialize binds an application context and the session. Each loginWA overload starts a
 * LoginTask, which builds an MD5-signed, sorted parameter map on a background thread, posts it to
 * /v8/init.do and parses the JSON reply into a WALoginResult. On the main thread a success is
 * saved, tracked and handed to the callback and the observable. refreshToken renews the stored
 * token through RefreshWATokenTask. The platform-based loginWA reads mLoginSession, so initialize
 * must run first.
 */
package com.wa.sdk.wa.user;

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
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.pay.WAWebPayReporter;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class WALogin {

    static final String FIELD_PLATFORM = "platform";
    static final String FIELD_PLATFORM_USER_ID = "puserId";
    static final String FIELD_TOKEN = "token";
    static final String FIELD_USER_ID = "userId";

    /**
     * Set by the first initialize; after that, initialize only reattaches a context whose weak
     * reference was cleared.
     */
    protected boolean mInitialized = false;

    protected boolean mOnlyLoginPlatform = false;

    protected LoginTask mLoginTask;
    protected WALoginSession mLoginSession;

    /**
     * Weak reference to the application context; every reader null-checks both the reference and
     * its target before tracking or reporting.
     */
    protected WeakReference<Context> mContextWeakRef;

    private final WAUserObservable mUserObservable = new WAUserObservable();

    /**
     * Repeat calls keep the existing session and only call resetContextIfNeeded, so a context
     * passed later is ignored while the first one is still reachable.
     */
    public void initialize(Context context){
        if(mInitialized){
            resetContextIfNeeded(context);
            return;
        }

        // The application context is stored instead of the caller's, so an Activity passed here is
        // not kept alive by this reference.
        mContextWeakRef = new WeakReference<Context>(context.getApplicationContext());

        mLoginSession = new WALoginSession(context);

        mInitialized = true;
    }

    protected void resetContextIfNeeded(Context context){
        if(mContextWeakRef == null || mContextWeakRef.get() == null){
            mContextWeakRef = new WeakReference<Context>(context.getApplicationContext());
        }
    }

    /**
     * LoginTask.cancel notifies the callback and the observers before it cancels, so this path
     * fires onCancel only for a task that is not yet cancelled.
     */
    protected void cancelTask(){
        if(mLoginTask != null && !mLoginTask.isCancelled()){
            mLoginTask.cancel();
        }
        mLoginTask = null;
    }

    /**
     * WA登录
     * @param extInfo 游戏透传扩展信息
     */
    public void loginWA(String userId, String token, String platform, String puserId, String puserToken, WACallback<WALoginResult> callback,
            String extInfo){
        // The caller supplies the WA user id and token directly. Null or empty platform
        // credentials become "". No extra value is passed, so doInBackground leaves extra empty.
        mLoginTask = new LoginTask(callback);
        mLoginTask.execute(userId, token, platform,
                StringUtil.isEmpty(puserId) ? "" : puserId,
                StringUtil.isEmpty(puserToken) ? "" : puserToken,
                extInfo);
    }


    public void loginWA(String platform, String userId, String token, WACallback<WALoginResult> callback, String extInfo){
        // Same as the seven-argument form with an empty extra value.
        loginWA(platform, userId, token, callback, extInfo, "");
    }

    /**
     * 登录
     * @param userId  登录平台的用户id
     * @param token   登录平台返回的Token
     */
    public void loginWA(String platform, String userId, String token, WACallback<WALoginResult> callback, String extInfo, String extra){
        // Stored WA credentials are reused only for the platform of the last saved login. Example:
        // with stored platform "A", a call with "A" sends the saved id and token, while a call
        // with "B" wipes them and sends "" for both. platform must be non-null.
        String lastLoginPlatform = mLoginSession.getLoginPlatform();
        String ghwSdkUserId = "";
        String ghwSdkToken = "";
        if (platform.equals(lastLoginPlatform)) {
            ghwSdkUserId = mLoginSession.getUserId();
            ghwSdkToken = mLoginSession.getToken();
        } else {
            mLoginSession.resetWALoginData();
        }

        mLoginTask = new LoginTask(callback);
        // The caller's userId and token fill the platform slots at indexes 3 and 4, while indexes
        // 0 and 1 carry the WA credentials.
        mLoginTask.execute(ghwSdkUserId, ghwSdkToken, platform,
                StringUtil.isEmpty(userId) ? "" : userId,
                StringUtil.isEmpty(token) ? "" : token,
                extInfo,
                extra);
    }

    /**
     * Refresh token.
     * If fetch new token failed or userId is changed, the token will keep old
     * token.
     */
    public void refreshToken(WACallback<WALoginResult> callback) {

        // Without initialize there is no session to read credentials from, so the callback gets
        // code 400 and nothing is sent.
        if (mLoginSession == null) {
            if (callback != null) {
                callback.onError(400, "SDK uninitialized error.", null, null);
            }
            return;
        }

        String ghwSdkUserId = mLoginSession.getUserId();
        String ghwSdkToken = mLoginSession.getToken();

        // The refresh task is not kept in mLoginTask, so cancelTask cannot stop it.
        new RefreshWATokenTask(callback).execute(ghwSdkUserId, ghwSdkToken);
    }

    /**
     * Global properties are cleared first, then the persisted session if one exists, and only then
     * are the observers notified.
     */
    public void logout(){
        WASdkProperties.getInstance().logout();

        if(mLoginSession != null){
            mLoginSession.reset();
        }

        mUserObservable.notifyLogout();
    }

    /**
     * Registering the same observer a second time has no effect.
     */
    void registerUserObserver(WAUserObserver observer) {
        if (!mUserObservable.containsObserver(observer)) {
            mUserObservable.registerObserver(observer);
        }
    }

    void unregisterUserObserver(WAUserObserver observer) {
        if (mUserObservable.containsObserver(observer)) {
            mUserObservable.unregisterObserver(observer);
        }
    }

    public void unregesterAllUserObserver() {
        mUserObservable.unregisterAll();
    }

    public WALoginSession getLoginSession(){
        return mLoginSession;
    }

    /**
     * Background login. doInBackground signs and posts the request and turns request and parse
     * failures into code 400 results. onPostExecute then acts on the result code.
     */
    protected class LoginTask extends AsyncTask<String, Integer, WALoginResult>{

        private WACallback<WALoginResult> mmCallback;

        public LoginTask(WACallback<WALoginResult> callback){
            mmCallback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... params) {

            // Returned on every path; on failure only its code and message are set.
            WALoginResult result = new WALoginResult();

            // Both loginWA overloads pass six or seven values; slots 3 to 6 fall back to "" when
            // absent.
            if(params != null && params.length >= 2){
                String userId = params[0];
                String token = params[1];
                String platform = params[2];
                String appChannel = WASdkProperties.getInstance().getChannel();

                String puserId = "";
                if(params.length>3){
                    puserId = params[3];
                }
                String puserToken = "";
                if(params.length>4){
                    puserToken = params[4];
                }
                String extInfo = "";
                if(params.length>5){
                    extInfo = StringUtil.isEmpty(params[5]) ? "" : params[5];
                }
                String extra = "";
                if(params.length>6){
                    extra = params[6];
                }

                // The signature input joins the fields in this fixed order with no separators, and
                // the result is then MD5-hashed. The app key is part of it but is never sent,
                // while puserId is sent but not signed. Any reordering changes osign.
                StringBuilder s = new StringBuilder();
                s.append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey())
                        .append(WASdkProperties.getInstance().getLoginFlowType())
                        .append(WASdkVersion.SDK_VER)
                        .append("android")
                        .append(WASdkProperties.getInstance().getClientId())
                        .append("android")
                        .append("android")
                        .append(platform)
                        .append("")
                        .append(puserToken);

                // A non-empty userFlag replaces userId plus token in both the signature and the
                // sent parameters, which keeps the two in step. userId and token are used only
                // when both are non-empty.
                String userFlag = WASdkProperties.getInstance().getUserFlag();
                if (userFlag != null && !"".equals(userFlag)) {
                    s.append(userFlag);
                } else {
                    if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(token)) {
                        s.append(token).append(userId);
                    }
                }

                if (!StringUtil.isEmpty(appChannel)) {
                    s.append(appChannel);
                }

                // If MD5 is unavailable, sign stays null and the request still goes out with that
                // value.
                String sign = null;
                try {
                    sign = WAUtil.getMD5Hex(s.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(WASdkConstants.TAG, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(e));
                }

                LogUtil.d(WASdkConstants.TAG, "WASdkLogin--sign:" + sign);

                SortedMap params2 = new TreeMap();

                params2.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params2.put("clientId", WASdkProperties.getInstance().getClientId());
                params2.put("os", WASdkProperties.getInstance().getOS());
                params2.put("sdkVer", WASdkVersion.SDK_VER);
                params2.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
                params2.put("sdkType", "android");
                params2.put("runPlatform", "android");
                params2.put("gamePlatform", "android");
                params2.put("platform", platform);
                params2.put("requestFrom", "");
                params2.put("puserId", puserId);
                params2.put("accessToken", puserToken);

                if (userFlag != null && !"".equals(userFlag)) {
                    params2.put("userFlag", userFlag);
                } else {
                    if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(token)) {
                        params2.put("userId", userId);
                        params2.put("ghwToken", token);
                    }
                }

                if (!StringUtil.isEmpty(appChannel)) {
                    params2.put("cpsChannel", appChannel);
                }
                // extInfo and extra are always sent, as "" when not given.
                params2.put("extInfo", extInfo);
                params2.put("extra", extra);
                params2.put("osign", sign);
                String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v8/init.do";

                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, params2);
                    String resultStr = httpResult.getResponseData();
                    // An HTTP 200 only means the server answered. Success depends on the JSON
                    // code, which becomes the result code either way.
                    if (200 == httpResult.getResponseCode()) {
                        JSONObject jObject = new JSONObject(resultStr);
                        int code = jObject.optInt("code");
                        String message = jObject.optString("msg");
                        result.setCode(code);
                        if (200 == code) {
                            message = StringUtil.isEmpty(message) ? "Get data success" : message;
                            result.setMessage(message);
                            result.setUserId(jObject.optString("userId"));
                            result.setToken(jObject.optString("token"));
                            // A platform user id from the caller wins; the server's puserId is
                            // used only when the caller sent none.
                            result.setPlatformUserId(StringUtil.isEmpty(puserId) ? jObject.optString("puserId") : puserId);
                            result.setPlatformToken(puserToken);
                            result.setPlatform(platform);
                            // A flag of 1 means true; a missing field counts as 0, which is false.
                            result.setBindMobile(1 == jObject.optInt("isBindMobile", 0));
                            result.setFirstLogin(1 == jObject.optInt("isFirstLogin", 0));
                            result.setUserStatus(jObject.optInt("userStatus"));
                            result.setLoginRna(jObject.optInt("loginRna"));
                            result.setPaymentRna(jObject.optInt("paymentRna"));

                            // userFlag is read as an int and stored as text, so 7 becomes "7".
                            // isBindUser is read only when userFlag is present.
                            if(jObject.has("userFlag")){
                                result.setUserFlag("" + jObject.optInt("userFlag"));
                                result.setBindUser(jObject.optBoolean("isBindUser"));
                            }
                        } else {
                            message = StringUtil.isEmpty(message) ? "Http request error: " + code : message;
                            result.setMessage(message);
                        }
                    } else {
                        // Error bodies are parsed as JSON too. {"msg":"busy"} gives code 0 and
                        // message "busy", while a non-JSON body throws and ends up as code 400
                        // below.
                        JSONObject jObject = new JSONObject(resultStr);
                        int code = jObject.optInt("code");
                        String message = jObject.optString("msg");
                        result.setCode(code);
                        message = StringUtil.isEmpty(message) ? "http request error: " + code : message;
                        result.setMessage(message);
                    }
                } catch (Exception e) {
                    // Network, parse and any other exceptions all become code 400 carrying the
                    // exception text.
                    result.setCode(400);
                    result.setMessage(e.toString());
                    LogUtil.e(WASdkConstants.TAG,
                            "WASdkLogin--error: " + LogUtil.getStackTrace(e));
                }

            }else{
                // Too few arguments: the result is 400 and the server is not contacted.
                result.setCode(400);
                result.setMessage("Parameters error");
                LogUtil.e(WASdkConstants.TAG,
                        "WASdkLogin--Parameters error");
            }

            return result;
        }

        /**
         * Runs on the main thread. On success it saves the session, sets the global user id,
         * tracks ghw_login, starts the web-pay report, then calls the callback and notifies the
         * observers.
         */
        @Override
        protected void onPostExecute(WALoginResult result) {
            super.onPostExecute(result);
            // A cancelled task has already sent its notifications through cancel(), so nothing is
            // sent here.
            if(isCancelled())
                return;

            if(result.getCode() != 200){

                // The failure is tracked with its code as text when the context is still alive.
                Context context = mContextWeakRef != null ? mContextWeakRef.get() : null;
                if (context != null) {
                    LoginTrack.getInstance().ghwPostWingLogin(context, "" + result.getCode());
                }

                if(mmCallback != null)
                    mmCallback.onError(result.getCode(), result.getMessage(), null, null);

                // Observers always receive 400 on failure, while the callback gets the actual
                // result code.
                mUserObservable.notifyLoginResult(400, result.getMessage(), result);
                return;
            }

            if (mLoginSession != null) {
                // Saving first means a later getLoginData call and the next same-platform loginWA
                // see these credentials.
                mLoginSession.saveLoginData(result);
            }

            WASdkProperties.getInstance().setUserId(result.getUserId());

            Context context = mContextWeakRef != null ? mContextWeakRef.get() : null;
            if(context != null) {
                new WAEvent.Builder()
                        .setDefaultEventName("ghw_login")
                        .build()
                        .track(context);
            }
            if(context != null) {
                WAWebPayReporter.getInstance().initialize(context);
                WAWebPayReporter.getInstance().doReportAction();
            }

            if(mmCallback != null)
                mmCallback.onSuccess(200, result.getMessage(), result);

            mUserObservable.notifyLoginResult(200, result.getMessage(), result);
        }

        /**
         * Notifies the callback and the observers, with CODE_CANCELED and a null result, before
         * cancel(true), which may interrupt the worker thread during the HTTP request.
         */
        public boolean cancel(){
            if(mmCallback != null)
                mmCallback.onCancel();

            mUserObservable.notifyLoginResult(WACallback.CODE_CANCELED, "User canceled!", null);

            return cancel(true);
        }

    }

    /**
     * Background token refresh for the stored WA user. Unlike LoginTask, it informs only the
     * callback, never the observers, and tracks no events.
     */
    protected class RefreshWATokenTask extends AsyncTask<String, Integer, WALoginResult> {

        private WACallback<WALoginResult> mmCallback;

        public RefreshWATokenTask(WACallback<WALoginResult> callback) {
            mmCallback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... params) {
            WALoginResult result = new WALoginResult();

            // Guard against a missing user id or token argument; refreshToken always passes both.
            if (params == null || params.length < 2) {
                result.setCode(400);
                result.setMessage("Parameters error");
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin--Parameters error");
            } else {
                String userId = params[0];
                String token = params[1];

                StringBuilder s = new StringBuilder();
                // The refresh signature has its own order: OS, two "android" values, app id, app
                // key, SDK version, client id, token, then user id.
                s.append(WASdkProperties.getInstance().getOS()).append("android").append("android")
                 .append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey())
                 .append(WASdkVersion.SDK_VER).append(WASdkProperties.getInstance().getClientId())
                 .append(token).append(userId);

                String sign = null;
                try {
                    sign = WAUtil.getMD5Hex(s.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(WASdkConstants.TAG, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(e));
                }

                LogUtil.d(WASdkConstants.TAG, "WASdkLogin--sign:" + sign);

                SortedMap params2 = new TreeMap();

                params2.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params2.put("clientId", WASdkProperties.getInstance().getClientId());
                params2.put("os", WASdkProperties.getInstance().getOS());
                params2.put("sdkVer", WASdkVersion.SDK_VER);
                params2.put("userId", userId);
                params2.put("ghwToken", token);
                params2.put("osign", sign);
                params2.put("sdkType", "android");
                params2.put("runPlatform", "android");

                String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v3/refresh_token.do";

                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, url,
                            params2);
                    String resultStr = httpResult.getResponseData();

                    if (200 == httpResult.getResponseCode()) {
                        JSONObject jObject = new JSONObject(resultStr);
                        int code = jObject.optInt("code");
                        String message = jObject.optString("msg");
                        result.setCode(code);
                        // The user id is copied from the request, not the reply, so onPostExecute
                        // can compare it with the current user.
                        result.setUserId(userId);

                        if (200 == code) {
                            message = StringUtil.isEmpty(message) ? "Refresh token success" : message;
                            result.setMessage(message);
                            result.setToken(jObject.optString("ghwToken"));
                        } else {
                            message = StringUtil.isEmpty(message) ? "Refresh token error: " + code : message;
                            result.setMessage(message);
                        }
                    } else {
                        // Non-200 responses are parsed the same way as in LoginTask; a non-JSON
                        // body becomes code 400 through the catch.
                        JSONObject jObject = new JSONObject(resultStr);
                        int code = jObject.optInt("code");
                        String message = jObject.optString("msg");
                        result.setCode(code);
                        message = StringUtil.isEmpty(message) ? "Refresh token error: " + code : message;
                        result.setMessage(message);
                    }
                } catch (Exception e) {
                    result.setCode(400);
                    result.setMessage(e.toString());
                    LogUtil.e(WASdkConstants.TAG,
                            "WASdkLogin--Refresh token error: " + LogUtil.getStackTrace(e));
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            super.onPostExecute(result);

            if (isCancelled())
                return;

            // Any non-200 result code goes to the callback unchanged and leaves the session as it
            // was.
            if (result.getCode() != 200) {
                if (mmCallback != null)
                    mmCallback.onError(result.getCode(), result.getMessage(), null, null);

                return;
            }

            // If the global user id changed while the refresh ran, the new token is not saved and
            // the callback gets a 400 error instead.
            if (WASdkProperties.getInstance().getUserId().equals(result.getUserId())) {
                mLoginSession.saveWALoginData(result.getUserId(), result.getToken());

                if (mmCallback != null)
                    mmCallback.onSuccess(200, result.getMessage(), result);
            } else {
                if (mmCallback != null)
                    mmCallback.onError(400, "Refresh token error: userId changed", null, null);
            }
        }

        public boolean cancel() {
            if (mmCallback != null)
                mmCallback.onCancel();

            return cancel(true);
        }

    }

}
