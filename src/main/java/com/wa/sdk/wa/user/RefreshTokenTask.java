/*
 * Renews the SDK token for a user on a background thread and stores it on the main thread.
 * requestRefresh signs app settings plus the given token and user id into an MD5 osign and posts
 * them to the refresh_token endpoint. It maps the reply into a WALoginResult that carries the
 * requesting user id. handleRefreshResult saves the new token in the owner's sessionStore only if
 * that user id still matches the current one in WASdkProperties, and reports the outcome to the
 * callback.
 */
package com.wa.sdk.wa.user;

import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.SdkBuildInfo;
import com.wa.sdk.wa.SdkLogTags;

import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class RefreshTokenTask extends AsyncTask<String, Void, WALoginResult> {

    final BaseLoginManager owner;
    private WACallback callback;

    public RefreshTokenTask(BaseLoginManager owner, WACallback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    protected WALoginResult doInBackground(String... params) {
        return requestRefresh(params);
    }

    protected WALoginResult requestRefresh(String... params) {
        WALoginResult result = new WALoginResult();
        // Needs userId then token; fewer than two values fail with 400 without a network call.
        if (null == params || params.length < 2) {
            result.setCode(400);
            result.setMessage("Parameters error");
            LogUtil.e(SdkLogTags.TAG, "WASdkLogin--Parameters error");
            return result;
        }

        String userId = params[0];
        String token = params[1];
        StringBuilder builder = new StringBuilder();
        // Signed string: app id, app key, version, client id, token and user id, concatenated with
        // no separators.
        builder.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(SdkBuildInfo.VERSION)
                .append(WASdkProperties.getInstance().getClientId())
                .append(token)
                .append(userId);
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
        params_map.put("userId", userId);
        params_map.put("ghwToken", token);
        params_map.put("osign", sign);
        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(
                    SdkLogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/refresh_token.do", params_map);
            String rsp = httpResult.getResponseData();

            if (200 == httpResult.getResponseCode()) {
                JSONObject jsonObject = new JSONObject(rsp);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg", null);
                result.setCode(code);
                // The user id comes from the request, not the reply, so the handler can compare it
                // with the current user.
                result.setUserId(userId);
                if (200 == code) {
                    result.setMessage(msg == null ? "Refresh token success" : msg);
                    // The new token is read from the ghwToken field; the result's other login
                    // fields stay unset.
                    result.setToken(jsonObject.optString("ghwToken"));
                } else {
                    result.setMessage(msg == null ? "Refresh token error: " + code : msg);
                }
            } else {
                // The body's own code is kept for a non-200 HTTP status; a body that is not JSON
                // falls through to the catch as 400.
                JSONObject jsonObject = new JSONObject(rsp);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg", null);
                result.setCode(code);
                result.setMessage(msg == null ? "Refresh token error: " + code : msg);
            }
        } catch (Exception e) {
            result.setCode(400);
            result.setMessage(e.toString());
            LogUtil.e(SdkLogTags.TAG, "WASdkLogin--Refresh token error: " + LogUtil.getStackTrace(e));
        }
        return result;
    }

    @Override
    protected void onPostExecute(WALoginResult result) {
        handleRefreshResult(result);
    }

    protected void handleRefreshResult(WALoginResult result) {
        super.onPostExecute(result);
        // There is no onCancelled override, so a cancelled refresh reports nothing to its
        // callback.
        if (isCancelled()) {
            return;
        }

        switch (result.getCode()) {
            case 200:
                // Guards against a login switch while the request ran: a refresh for u1 that
                // finishes after u2 has logged in is dropped with error 400, and its token is not
                // saved.
                if (WASdkProperties.getInstance().getUserId().equals(result.getUserId())) {
                    owner.sessionStore.saveToken(result.getUserId(), result.getToken());

                    if (callback != null) {
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(400, "Refresh token error: userId changed", null, null);
                    }
                }

                break;
            default:
                if (callback != null) {
                    // Failures pass the result's own code, such as 400 for a network error, with
                    // no result object.
                    callback.onError(result.getCode(), result.getMessage(), null, null);
                }
                break;
        }
    }
}
