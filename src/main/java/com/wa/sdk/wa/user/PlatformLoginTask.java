/*
 * Performs the SDK server login for one platform on a background thread and applies the outcome on
 * the main thread. requestLogin reads positional string parameters and builds an MD5 osign over
 * app settings and platform data, adding the saved user id and token when no user flag is set. It
 * then posts a sorted form to the init endpoint and maps the JSON reply into a WALoginResult.
 * handleLoginResult saves a successful session in the owner's sessionStore, records the user id in
 * WASdkProperties, sets up payment and notifies both the callback and the owner's loginListener;
 * failures are tracked and reported to the same two receivers.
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
import com.wa.sdk.wa.SdkBuildInfo;
import com.wa.sdk.wa.SdkLogTags;
import com.wa.sdk.wa.pay.PayManager;

import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class PlatformLoginTask extends AsyncTask<String, Void, WALoginResult> {
    /**
     * Supplies the sessionStore, contextRef and loginListener used when the result is applied.
     */
    final BaseLoginManager owner;
    private WACallback callback;

    public PlatformLoginTask(BaseLoginManager owner, WACallback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    protected WALoginResult doInBackground(String... params) {
        return requestLogin(params);
    }

    protected WALoginResult requestLogin(String... params) {
        WALoginResult result = new WALoginResult();
        // Expected order: userId, token, platform, then optional platform user id, platform token,
        // extInfo and extra; fewer than three values fail with 400 before any network call.
        if (null == params || params.length < 3) {
            result.setCode(400);
            result.setMessage("Parameters error");
            LogUtil.e(SdkLogTags.TAG, "WASdkLogin--Parameters error");
            return result;
        }

        String userId = params[0];
        String token = params[1];
        String platform = params[2];
        String channel = WASdkProperties.getInstance().getChannel();
        String platformUserId = "";
        String platformToken = "";
        String extInfo = "";
        String extra = "";
        if (params.length > 3) {
            platformUserId = params[3]; //Third-party accounts
        }
        if (params.length > 4) {
            platformToken = params[4]; //Third-party tokens
        }
        if (params.length > 5) {
            // A null or empty extInfo is sent as an empty string; the other optional values are
            // passed as given.
            extInfo = StringUtil.isEmpty(params[5])? "":params[5];
        }
        if (params.length > 6) {
            extra = params[6]; //Extra string
        }

        StringBuilder builder = new StringBuilder();
        // The sign covers, in this order with no separators: app id, app key, login flow type,
        // version, "android", client id, "android", platform and platform token; the conditional
        // parts below are appended after these.
        builder.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(WASdkProperties.getInstance().getLoginFlowType())
                .append(SdkBuildInfo.VERSION)
                .append("android")
                .append(WASdkProperties.getInstance().getClientId())
                .append("android")
                .append(platform)
                .append(platformToken);

        String userFlag = WASdkProperties.getInstance().getUserFlag();

        // The saved id and token join the sign only when no user flag is set and both are
        // non-empty, the same condition under which userId and ghwToken are sent below, so the
        // signed values and sent fields match.
        if (null == userFlag || "".equals(userFlag)) {
            if ((!StringUtil.isEmpty(userId))  && (!StringUtil.isEmpty(token))) {
                builder.append(token).append(userId);
            }
        }

        // The channel is appended to the sign last, and sent as cpsChannel, only when it is
        // non-empty.
        if (!StringUtil.isEmpty(channel)) {
            builder.append(channel);
        }

        String sign = null;
        try {
            sign = WAUtil.getMD5Hex(builder.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkLogTags.TAG, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(e));
        }
        LogUtil.d(SdkLogTags.TAG, "WASdkLogin--sign:" + sign);

        SortedMap<String, String> params_map = new TreeMap<String, String>();
        params_map.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params_map.put("clientId", WASdkProperties.getInstance().getClientId());
        params_map.put("os", WASdkProperties.getInstance().getOS());
        params_map.put("sdkVer", SdkBuildInfo.VERSION);
        params_map.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
        params_map.put("sdkType", "android");
        params_map.put("runPlatform", "android");
        params_map.put("platform", platform);
        params_map.put("puserId", platformUserId);
        params_map.put("accessToken", platformToken);

        // A non-empty user flag is sent in place of the userId and ghwToken pair.
        if (null != userFlag && !"".equals(userFlag)) {
            params_map.put("userFlag", userFlag);
        } else {
            if ((!StringUtil.isEmpty(userId))  && (!StringUtil.isEmpty(token))) {
                params_map.put("userId", userId);
                params_map.put("ghwToken", token);
            }
        }

        if (!StringUtil.isEmpty(channel)) {
            params_map.put("cpsChannel", channel);
        }
        params_map.put("extInfo", extInfo);
        params_map.put("extra", extra);
        params_map.put("osign", sign);
        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(
                    SdkLogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v4/init.do", params_map);
            String rsp = httpResult.getResponseData();

            if (200 == httpResult.getResponseCode()) {
                JSONObject jsonObject = new JSONObject(rsp);
                int code = jsonObject.optInt("code");
                // With a null fallback, only a missing msg key gets the default text below; a msg
                // that is present is used as is.
                String msg = jsonObject.optString("msg", null);
                result.setCode(code);
                if (200 == code) {
                    result.setMessage(msg == null ? "Get data success" : msg);
                    result.setUserId(jsonObject.optString("userId"));
                    result.setToken(jsonObject.optString("token"));
                    // When the caller gave no platform user id, the one returned by the server is
                    // used.
                    result.setPlatformUserId(StringUtil.isEmpty(platformUserId) ? jsonObject.optString("puserId") : platformUserId);
                    result.setPlatformToken(platformToken);
                    result.setPlatform(platform);
                    // These flags arrive as integers: 1 means true, and any other value, or a
                    // missing key, means false.
                    result.setBindMobile(1 == jsonObject.optInt("isBindMobile", 0));
                    result.setFirstLogin(1 == jsonObject.optInt("isFirstLogin", 0));
                    result.setUserStatus(jsonObject.optInt("userStatus"));
                    result.setLoginRna(jsonObject.optInt("loginRna"));
                    result.setPaymentRna(jsonObject.optInt("paymentRna"));

                    // userFlag and isBindUser are read only when the reply has a userFlag key; the
                    // flag is stored as the decimal text of its integer value.
                    if (jsonObject.has("userFlag")) {
                        result.setUserFlag("" + jsonObject.optInt("userFlag"));
                        result.setBindUser(jsonObject.optBoolean("isBindUser"));
                    }
                } else {
                    result.setMessage(msg == null ? "Http request error: " + code : msg);
                }
            } else {
                // For a non-200 HTTP status the body's own code is kept; a body that is not JSON
                // throws and ends as code 400 below.
                JSONObject jsonObject = new JSONObject(rsp);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                result.setCode(code);
                result.setMessage(StringUtil.isEmpty(msg) ? "http request error: " + code : msg);
            }
        } catch (Exception e) {
            result.setCode(400);
            result.setMessage(e.toString());
            LogUtil.e(SdkLogTags.TAG, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
        }
        return result;
    }

    @Override
    protected void onPostExecute(WALoginResult result) {
        handleLoginResult(result);
    }

    protected void handleLoginResult(WALoginResult result) {
        super.onPostExecute(result);
        // A cancelled task applies nothing and calls no callback or listener.
        if (isCancelled()) {
            return;
        }

        switch (result.getCode()) {
            case 200:
                owner.sessionStore.saveLogin(result);
                // The user id is recorded globally before the callbacks run; RefreshTokenTask
                // compares against it to reject a refresh for a user who is no longer current.
                WASdkProperties.getInstance().setUserId(result.getUserId());

                Context context = owner.contextRef.get();
                // When no Context is available, tracking and payment setup are skipped, but the
                // callback and listener still fire.
                if (context != null) {
                    new WAEvent.Builder().setDefaultEventName("ghw_login").build().track(context);
                    // PayManager is initialised and its pay info loaded after each successful
                    // login that has a Context.
                    PayManager.getInstance().init(context);
                    PayManager.getInstance().loadPayInfo();
                }

                if (callback != null) {
                    callback.onSuccess(200, result.getMessage(), result);
                }

                owner.loginListener.notifyLoginResult(200, result.getMessage(), result);
                break;
            default:
                // The failure path tracks the result code as text, e.g. "500".
                context = owner.contextRef.get();
                if (context != null) {
                    LoginTrack.getInstance().ghwPostWingLogin(context, "" + result.getCode());
                }

                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), null, null);
                }

                // The listener always gets 400 here, whatever the result code, while the callback
                // gets the actual code and no result object.
                owner.loginListener.notifyLoginResult(400, result.getMessage(), result);
                break;
        }
    }
}
