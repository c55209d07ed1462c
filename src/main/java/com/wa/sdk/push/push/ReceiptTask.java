/*
 * Posts a delivery receipt for one push message to the send_receipt endpoint and reports the
 * outcome back to the WAPushApi that created the task. run() builds an MD5 signature over the app
 * and user identity plus msgId, sends it with the same identity fields as sorted POST parameters,
 * parses the JSON reply, and calls manager.onReceivedReceiptResult with the success flag, msgId
 * and attempt.
 */
package com.wa.sdk.push.push;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.push.PushLogTag;
import com.wa.sdk.push.PushSdkInfo;
import com.wa.sdk.push.result.PushStatusResult;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class ReceiptTask implements Runnable {

    final WAPushApi manager;
    final String msgId;
    /**
     * Attempt number handed back unchanged to onReceivedReceiptResult; RetryTask passes attempt +
     * 1 when it re-sends.
     */
    final int attempt;

    ReceiptTask(WAPushApi manager, String msgId, int attempt) {
        this.manager = manager;
        this.msgId = msgId;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        PushStatusResult wa = new PushStatusResult();

        // Signature input is appId, appKey, SDK version, clientId, userId and msgId joined with no
        // separators; the appKey is part of the hash but not of the posted parameters.
        StringBuilder signStringBuilder = new StringBuilder();
        signStringBuilder.append(WASdkProperties.getInstance().getSdkAppId());
        signStringBuilder.append(WASdkProperties.getInstance().getSdkAppKey());
        signStringBuilder.append(PushSdkInfo.SDK_VERSION);
        signStringBuilder.append(WASdkProperties.getInstance().getClientId());
        signStringBuilder.append(WASdkProperties.getInstance().getUserId());
        signStringBuilder.append(msgId);
        // If MD5 is unavailable, osign stays null and is still put into the parameters.
        String osign = null;
        try {
            osign = WAUtil.getMD5Hex(signStringBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(PushLogTag.TAG, "WAPushApi--Notification receipt get sign string failed: " + LogUtil.getStackTrace(e));
        }
        LogUtil.d(PushLogTag.TAG, "WAPushApi--Notification receipt sign:" + osign);

        SortedMap<String, String> parameters = new TreeMap<>();
        parameters.put("sdkVer", PushSdkInfo.SDK_VERSION);
        parameters.put("os", WASdkProperties.getInstance().getOS());
        parameters.put("clientId", WASdkProperties.getInstance().getClientId());
        parameters.put("userId", WASdkProperties.getInstance().getUserId());
        parameters.put("appId", WASdkProperties.getInstance().getSdkAppId());
        parameters.put("msgId", msgId);
        parameters.put("osign", osign);

        try {
            HttpResult httpResult = HttpRequest.httpPostRequest(PushLogTag.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/push_message/send_receipt.do", parameters);
            String responseData = (String) httpResult.getResponseData();
            LogUtil.d(PushLogTag.TAG, "WAPushApi--Notification receipt response data:" + responseData);
            // Success needs both HTTP 200 and a body code of 200; optInt yields 0 and optString
            // yields an empty string when the key is missing, so a 200 reply without a code counts
            // as failure.
            if (200 == httpResult.getResponseCode()) {
                JSONObject obj = new JSONObject(responseData);
                int receiptRespCode = obj.optInt("code");
                String receiptRespMsg = obj.optString("msg");
                if (200 == receiptRespCode) {
                    wa.setCode(200);
                    wa.setMessage(receiptRespMsg);
                    manager.onReceivedReceiptResult(true, msgId, attempt);
                } else {
                    wa.setCode(400);
                    wa.setMessage(!receiptRespMsg.isEmpty() ? receiptRespMsg : "Notification receipt request error");
                    manager.onReceivedReceiptResult(false, msgId, attempt);
                }
            } else {
                // Error bodies are parsed too, and a body that is not JSON throws JSONException
                // and lands in the catch. Example: HTTP 500 with {"code":1001} and no msg gives
                // "Notification receipt request error: 1001".
                JSONObject obj = new JSONObject(responseData);
                int receiptRespCode = obj.optInt("code");
                String receiptRespMsg = obj.optString("msg");
                wa.setCode(400);
                wa.setMessage(!receiptRespMsg.isEmpty() ? receiptRespMsg : "Notification receipt request error: " + receiptRespCode);
                manager.onReceivedReceiptResult(false, msgId, attempt);
            }
        } catch (IOException | JSONException e) {
            wa.setCode(400);
            wa.setMessage(e.toString());
            LogUtil.e(PushLogTag.TAG, "WAPushApi--Notification receipt error: " + LogUtil.getStackTrace(e));
            manager.onReceivedReceiptResult(false, msgId, attempt);
        }
    }

}
