/*
 * Submits a real-name check (ID card number and name) to the server off the main thread and routes
 * the user by the outcome. doInBackground expects four strings in this order: ID card, real name,
 * platform and token. It signs them together with app settings using MD5, posts them, and turns
 * the JSON reply into a WAResult. On the main thread, code 200 returns an OK result carrying the
 * stored login result and closes the activity; anything else shows RealNameErrorFragment.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkBuildInfo;
import com.wa.sdk.wa.SdkLogTags;
import com.wa.sdk.wa.user.LastLoginStore;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

class RealNameAuthTask extends AsyncTask {
    final RealNameAuthFragment fragment;

    RealNameAuthTask(RealNameAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The untyped varargs array is copied into a String[]; an element that is not a String
        // makes the copy throw ArrayStoreException.
        return requestRealNameAuth(objects == null ? null
                : Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        handleAuthResult((WAResult) result);
    }

    protected WAResult requestRealNameAuth(String[] params) {
        WAResult result;

        // Fewer than four values yields a local 400 result without any network call.
        if (params == null || params.length < 4) {
            LogUtil.e(SdkLogTags.TAG, "RealNameAuth--Real name auth error: parameter error!");
            result = new WAResult(400,
                    "Parameter error");

            return result;
        }

        String idCard = params[0];
        String realName = params[1];
        String platform = params[2];
        String ghwToken = params[3];

        // sign
        StringBuilder signStr = new StringBuilder();
        // The signature input is the plain concatenation, in this fixed order, of app id, app key,
        // SDK version, client id, platform, token, real name and ID card; reordering it changes
        // the signature.
        signStr.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(SdkBuildInfo.VERSION)
                .append(WASdkProperties.getInstance().getClientId())
                .append(platform)
                .append(ghwToken)
                .append(realName)
                .append(idCard);
        String sign = null;
        try {
            sign = WAUtil.getMD5Hex(signStr.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkLogTags.TAG, "RealNameAuth--Get sign string failed: "
                    + LogUtil.getStackTrace(e));
        }
        LogUtil.d(SdkLogTags.TAG, "RealNameAuth--sign:" + sign);

        // 请求参数
        SortedMap<String, String> requestParams = new TreeMap<>();
        requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
        requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
        requestParams.put("os", WASdkProperties.getInstance().getOS());
        requestParams.put("sdkVer", SdkBuildInfo.VERSION);
        requestParams.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
        requestParams.put("platform", platform);
        requestParams.put("ghwToken", ghwToken);
        requestParams.put("realName", realName);
        requestParams.put("idCard", idCard);
        requestParams.put("osign", sign);

        result = new WAResult();
        try {
            HttpResult response = HttpRequest.httpPostRequest(SdkLogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl()
                    + "/v1/real_name_authentication.do", requestParams);
            String responseData = (String) response.getResponseData();
            int httpCode = response.getResponseCode();
            // On HTTP 200 the code in the JSON body decides success; only body code 200 stores the
            // returned ghwToken, or "" when absent, as the result data. Default messages fill in
            // when the body has no msg.
            if (200 == httpCode) {

                JSONObject json = new JSONObject(responseData);
                int rspCode = json.optInt("code");
                String rspMsg = json.optString("msg", null);
                result.setCode(rspCode);
                if (200 == rspCode) {
                    if (rspMsg == null) {
                        rspMsg = "Get data success";
                    }
                    result.setMessage(rspMsg);

                    String tk = json.optString("ghwToken", "");
                    result.setData(tk);
                } else {
                    if (rspMsg == null) {
                        rspMsg = "Http request error: " + rspCode;
                    }
                    result.setMessage(rspMsg);
                }

            } else {
                // A non-200 response is still parsed as JSON for its code and message; a body that
                // is not JSON throws and ends in the catch below.
                JSONObject json = new JSONObject(responseData);
                int rspCode = json.optInt("code");
                String rspMsg = json.optString("msg", null);
                result.setCode(rspCode);
                if (rspMsg == null) {
                    rspMsg = "http request error: " + rspCode;
                }
                result.setMessage(rspMsg);
            }
        } catch (Exception e) {
            // Any exception, from the network or from parsing, becomes code 400 with the exception
            // text as the message.
            result.setCode(400);
            result.setMessage(e.toString());
            LogUtil.e(SdkLogTags.TAG, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
        }

        return result;
    }

    protected void handleAuthResult(WAResult result) {
        super.onPostExecute(result);

        // Skips all navigation once the task has been cancelled.
        if (isCancelled()) {
            return;
        }

        if (result != null && 200 == result.getCode()) {
            // 保存登录的渠道标记
            LastLoginStore lastLoginStore = new LastLoginStore(fragment.getActivity());
            // On success the store records login way 0.
            lastLoginStore.setLoginWay(0);

            Intent retIntent = new Intent();
            Bundle data = fragment.getArguments();
            // Without arguments the intent carries no extras; with them, the stored login result
            // replaces any earlier one under the same key.
            if (data != null) {
                data.putParcelable("extra_login_result_data",
                        lastLoginStore.getLoginResult());
                retIntent.putExtras(data);
            }
            fragment.setResultWithData(Activity.RESULT_OK, retIntent);
            fragment.exitActivity();
        } else {
            // A null result or any code other than 200, including the local 400 cases, shows the
            // error notice.
            fragment.pushFragment(RealNameErrorFragment.newInstance(null));
        }
    }
}
