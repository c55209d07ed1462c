/*
 * Fetches the available login ways from the server on a background thread and delivers them to
 * LoginWayManager on the main thread. requestLoginWays signs the app id, app key, SDK version and
 * client id into an MD5 hex osign and posts them to the login_way endpoint. It turns the JSON
 * reply into a LoginWayResult holding a code, a message and the items. handleLoginWaysResult then
 * tracks the item count, stores the items in the owner and reports success, or tracks -1 and
 * reports the error; a cancelled task reports only onCancel.
 */
package com.wa.sdk.wa.user;

import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.wa.SdkBuildInfo;
import com.wa.sdk.wa.SdkLogTags;
import com.wa.sdk.wa.user.LoginWayItem;
import com.wa.sdk.wa.user.LoginWayResult;

import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class LoginWayQueryTask extends AsyncTask<String, Void, LoginWayResult> {

    /**
     * The manager whose cache receives the items and whose contextRef supplies the Context for
     * tracking.
     */
    final LoginWayManager owner;
    private WACallback callback;

    public LoginWayQueryTask(LoginWayManager owner, WACallback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    protected LoginWayResult doInBackground(String... params) {
        return requestLoginWays(params);
    }

    protected LoginWayResult requestLoginWays(String... params) {
        LoginWayResult result = new LoginWayResult();
        StringBuilder builder = new StringBuilder();
        // The signed string is the plain concatenation appId + appKey + version + clientId with no
        // separators; the same values go into the request fields below.
        builder.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(SdkBuildInfo.VERSION)
                .append(WASdkProperties.getInstance().getClientId());
        String sign = null;
        try {
            sign = WAUtil.getMD5Hex(builder.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkLogTags.TAG, "WASdkLogin type--Get sign string failed: " + LogUtil.getStackTrace(e));
        }
        LogUtil.d(SdkLogTags.TAG, "WASdkLogin type--sign:" + sign);

        // A TreeMap keeps the form fields sorted by key name.
        SortedMap<String, String> params_map = new TreeMap<String, String>();
        params_map.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params_map.put("clientId", WASdkProperties.getInstance().getClientId());
        params_map.put("os", WASdkProperties.getInstance().getOS());
        params_map.put("sdkVer", SdkBuildInfo.VERSION);
        params_map.put("osign", sign);
        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(
                    SdkLogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/login_way.do", params_map);
            String rsp = httpResult.getResponseData();
            LogUtil.d(SdkLogTags.TAG, "WASdkLogin type--response data:" + rsp);

            // Only HTTP 200 with a body code of 200 counts as success; every other path leaves a
            // non-200 code for the handler. A body that is not JSON throws and is caught below as
            // code 400.
            if (200 == httpResult.getResponseCode()) {
                JSONObject jsonObject = new JSONObject(rsp);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                result.setCode(code);
                if (200 == code) {
                    result.setMessage(StringUtil.isEmpty(msg) ? "Get data success" : msg);
                    // size is taken from the reply as given, default 0; it is not recounted from
                    // the parsed items.
                    result.setSize(jsonObject.optInt("size", 0));

                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObject = dataArray.optJSONObject(i);
                            if (dataObject != null) {
                                String platform = dataObject.optString("platform");
                                // Entries that are not objects or have an empty platform are
                                // skipped, so the item list can be shorter than the data array.
                                if (!StringUtil.isEmpty(platform)) {
                                    LoginWayItem lwItem = new LoginWayItem(platform,
                                            dataObject.optString("logoUrl"));
                                    result.addLoginWay(lwItem);
                                }
                            }
                        }
                    }
                } else {
                    result.setMessage(StringUtil.isEmpty(msg) ? "Http request error: " + code : msg);
                }
            } else {
                // The body is still parsed for its msg, and the result code ends up 400 whatever
                // code the body held.
                JSONObject jsonObject = new JSONObject(rsp);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                result.setCode(code);
                result.setCode(400);
                result.setMessage(StringUtil.isEmpty(msg) ? "http request error: " + code : msg);
            }
        } catch (Exception e) {
            // Network or parsing failures become code 400 with the exception text as the message.
            result.setCode(400);
            result.setMessage(e.toString());
            LogUtil.e(SdkLogTags.TAG, "WASdkLogin type--error: " + LogUtil.getStackTrace(e));
        }
        return result;
    }

    @Override
    protected void onPostExecute(LoginWayResult result) {
        handleLoginWaysResult(result);
    }

    @Override
    protected void onCancelled(LoginWayResult result) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    protected void handleLoginWaysResult(LoginWayResult result) {
        super.onPostExecute(result);
        // AsyncTask sends cancelled tasks to onCancelled; this check also answers onCancel if the
        // task is found cancelled here.
        if (isCancelled()) {
            if (callback != null) {
                callback.onCancel();
            }

            return;
        }

        // On success the tracked value is the number of parsed items, e.g. "3" for three kept
        // entries; failures track "-1".
        if (200 == result.getCode()) {
            // 上报事件
            LoginTrack.getInstance().ghwPostLoginWay(owner.contextRef.get(), "" + result.getLoginWays().size());

            // Storing happens before the callback, so a callback that reads getLoginWays sees the
            // new list.
            owner.storeLoginWays(result.getLoginWays());

            if (callback != null) {
                callback.onSuccess(result.getCode(), result.getMessage(), result);
            }
        } else {
            LoginTrack.getInstance().ghwPostLoginWay(owner.contextRef.get(), "-1");

            if (callback != null) {
                callback.onError(result.getCode(), result.getMessage(), result, null);
            }
        }
    }
}
