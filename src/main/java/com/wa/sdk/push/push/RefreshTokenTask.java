/*
 * Uploads an access token to the refresh_token endpoint with the same signed-parameter scheme as
 * the receipt upload, records success in the manager's config preferences, and then clears the
 * manager's tokenSyncing flag. The signature is an MD5 hex of appId, appKey, SDK version,
 * clientId, userId and the token, concatenated in that order.
 */
package com.wa.sdk.push.push;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.push.PushLogTag;
import com.wa.sdk.push.PushSdkInfo;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class RefreshTokenTask implements Runnable {

    final WAPushApi manager;
    final String accessToken;

    RefreshTokenTask(WAPushApi manager, String accessToken) {
        this.manager = manager;
        this.accessToken = accessToken;
    }

    @Override
    public void run() {
        WAResult wa = new WAResult();

        StringBuilder signStringBuilder = new StringBuilder();
        signStringBuilder.append(WASdkProperties.getInstance().getSdkAppId());
        signStringBuilder.append(WASdkProperties.getInstance().getSdkAppKey());
        signStringBuilder.append(PushSdkInfo.SDK_VERSION);
        signStringBuilder.append(WASdkProperties.getInstance().getClientId());
        signStringBuilder.append(WASdkProperties.getInstance().getUserId());
        signStringBuilder.append(accessToken);
        // osign remains null if MD5 cannot be computed; the failure is only logged.
        String osign = null;
        try {
            osign = WAUtil.getMD5Hex(signStringBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(PushLogTag.TAG, "WAPushApi--Refresh token get sign string failed: " + LogUtil.getStackTrace(e));
        }
        LogUtil.d(PushLogTag.TAG, "WAPushApi--Refresh token sign:" + osign);

        // A TreeMap keeps the parameters ordered by key name, here accessToken, appId, clientId,
        // os, osign, sdkVer, userId.
        SortedMap<String, String> parameters = new TreeMap<>();
        parameters.put("sdkVer", PushSdkInfo.SDK_VERSION);
        parameters.put("os", WASdkProperties.getInstance().getOS());
        parameters.put("clientId", WASdkProperties.getInstance().getClientId());
        parameters.put("userId", WASdkProperties.getInstance().getUserId());
        parameters.put("appId", WASdkProperties.getInstance().getSdkAppId());
        parameters.put("accessToken", accessToken);
        parameters.put("osign", osign);

        try {
            HttpResult httpResult = HttpRequest.httpPostRequest(PushLogTag.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/push_message/refresh_token.do", parameters);
            String responseData = (String) httpResult.getResponseData();
            LogUtil.d(PushLogTag.TAG, "WAPushApi--Refresh token response data:" + responseData);
            if (200 == httpResult.getResponseCode()) {
                JSONObject obj = new JSONObject(responseData);
                int tokenRespCode = obj.optInt("code");
                String tokenRespMsg = obj.optString("msg");
                // Only a body code of 200 inside an HTTP 200 reply marks the token as uploaded; a
                // missing code reads as 0 and fails.
                if (200 == tokenRespCode) {
                    wa.setCode(200);
                    wa.setMessage(tokenRespMsg);
                    // The wa_sdk_token_uploaded flag is written only on success; no failure path
                    // resets it to false.
                    manager.configPrefs.saveBoolean("wa_sdk_token_uploaded", true);
                } else {
                    wa.setCode(400);
                    wa.setMessage(!tokenRespMsg.isEmpty() ? tokenRespMsg : "Refresh token request error");
                }
            } else {
                // A non-200 reply is still parsed as JSON, so a non-JSON error page is reported
                // through the JSONException branch. With no msg, the message ends in the body
                // code, e.g. "Refresh token request error: 0" when code is absent.
                JSONObject obj = new JSONObject(responseData);
                int tokenRespCode = obj.optInt("code");
                String tokenRespMsg = obj.optString("msg");
                wa.setCode(400);
                wa.setMessage(!tokenRespMsg.isEmpty() ? tokenRespMsg : "Refresh token request error: " + tokenRespCode);
            }

        } catch (IOException | JSONException e) {
            wa.setCode(400);
            wa.setMessage(e.toString());
            LogUtil.e(PushLogTag.TAG, "WAPushApi--Refresh token error: " + LogUtil.getStackTrace(e));
        }

        // Cleared after every handled outcome, success or failure; an exception outside
        // IOException and JSONException would skip this line and leave the flag set.
        manager.tokenSyncing = false;
    }

}
