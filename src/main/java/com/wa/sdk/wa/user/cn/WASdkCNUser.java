/*
 * Singleton client for CN account flows. It launches the login dialog activity and routes that
 * activity's result to a callback. It also sends account requests to the SDK server: SMS code,
 * sign-in, sign-up, code check, password update, mobile binding and token login. Each request
 * method builds an ordered parameter map and passes it through getRequestParams, which adds app
 * and client fields plus an MD5 signature. An HttpTask then POSTs on a background thread and maps
 * the reply to onSuccess, onError or onCancel. getLoginResult parses a success body into a
 * WALoginResult and stores it in the session and SDK properties.
 */
package com.wa.sdk.wa.user.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.user.WALogin;
import com.wa.sdk.wa.user.WALoginSession;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WASdkCNUser extends WALogin{

    public static final int TYPE_FIND_PWD = 0x1;
    public static final int TYPE_REGISTER = 0x2;
    public static final int TYPE_VISITOR_BIND = 0x3;
    public static final int TYPE_ACCOUNT_BIND = 0x4;

    public static final int UPDATE_PWD_SMS_VERIFICATION_CODE = 1;
    public static final int UPDATE_PWD_OLD_PWD = 2;

    private static WASdkCNUser mInstance;

    private WASdkCNUser() {
    }

    /**
     * Creation is guarded by a class lock, so concurrent first callers still build a single
     * instance.
     */
    public static WASdkCNUser getInstance() {
        synchronized (WASdkCNUser.class) {
            if (null == mInstance)
                mInstance = new WASdkCNUser();
        }
        return mInstance;
    }

    public void loginUI(final Activity activity, final boolean enableCacheLogin, String extInfo, final WACallback<WALoginResult> callback) {
        // This request code links the callback registered here to the startActivityForResult
        // below. Registering first means the result always finds its handler.
        final int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNUILogin.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent resultData) {
                // With a null callback the result is still reported as handled, but nothing else
                // happens: no session reset and no dialog.
                if (null != callback) {
                    // RESULT_OK and 2 both fall through to the success handling below.
                    // RESULT_CANCELED resets the session and calls onCancel. Any other code resets
                    // the session and reports the error carried in the extra, or 400 when there is
                    // none.
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            break;
                        case 2:
                            break;
                        case Activity.RESULT_CANCELED:
                            // Resetting clears the saved login so a cancelled or failed attempt
                            // leaves no stale session behind.
                            new WALoginSession(activity).reset();
                            callback.onCancel();
                            return true;
                        default:
                            new WALoginSession(activity).reset();
                            if (null != resultData && resultData.hasExtra("extra_login_result_data")) {
                                WALoginResult result = (WALoginResult) resultData.getParcelableExtra("extra_login_result_data");
                                callback.onError(result.getCode(), result.getMessage(), null, null);
                                return true;
                            }

                            callback.onError(400, "Login failed", null, null);
                            return true;
                    }

                    if (null != resultData && resultData.hasExtra("extra_login_result_data")) {
                        WALoginResult result = (WALoginResult) resultData.getParcelableExtra("extra_login_result_data");
                        callback.onSuccess(200, "Login success", result);
                        // The welcome dialog appears only when the result carries login data,
                        // after the caller's onSuccess has run.
                        new CNLoginSuccessDialog(activity).show();
                    } else {
                        callback.onError(400, "Login result data is null", null, null);
                    }
                }

                // The result is always reported as handled.
                return true;
            }
        });

        Intent intent = new Intent(activity, CNUserDialogActivity.class);
        intent.putExtra("extra_dialog_type", 1);
        intent.putExtra("extra_enable_cache", enableCacheLogin);
        intent.putExtra("extra_ext_info", extInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the running task so the caller can cancel it; cancellation reaches the callback as
     * onCancel.
     */
    public AsyncTask requestSMSCode(String mobile, int type, WACallback<WAResult<String>> callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        // Insertion order matters because getRequestParams signs the values in this order;
        // reordering these puts changes osign.
        params.put("sendType", type);

        HttpTask request = new HttpTask("/v1/send_validate_code.do", getRequestParams(params), callback);
        request.execute();
        return request;
    }

    public AsyncTask loginAccount(String userName, String passWord, boolean isForce, WACallback<WAResult<String>> callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userName", userName);
        try {
            // Passwords are sent as MD5 hex. If MD5 is unavailable the key is left out and the
            // request still goes out, unsigned by that value.
            params.put("password", WAUtil.getMD5Hex(passWord));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WASdkConstants.TAG, "WASdkCNUser--" + LogUtil.getStackTrace(e));
        }
        // bindType is 2 when isForce is true, otherwise 1.
        params.put("bindType", (isForce ? 2 : 1));

        HttpTask request = new HttpTask("/v1/sign_in.do", getRequestParams(params), callback);
        request.execute();
        return request;
    }

    public AsyncTask register(String mobile, String passWord, String verificationCode, boolean isForce, WACallback<WAResult<String>> callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        try {
            params.put("password", WAUtil.getMD5Hex(passWord));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WASdkConstants.TAG, "WASdkCNUser--" + LogUtil.getStackTrace(e));
        }
        params.put("validateCode", verificationCode);
        params.put("bindType", (isForce ? 2 : 1));

        HttpTask request = new HttpTask("/v1/sign_up.do", getRequestParams(params), callback);
        request.execute();
        return request;
    }

    public AsyncTask validateSMSCode(String mobile, String verificationCode, int type, WACallback<WAResult<String>> callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("validateCode", verificationCode);
        params.put("sendType", type);

        HttpTask request = new HttpTask("/v1/validate_code.do", getRequestParams(params), callback);
        request.execute();
        return request;
    }

    public AsyncTask updatePassWord(String userName, String mobile, String newPassWord, String verificationCode, int type, boolean isForce, WACallback<WAResult<String>> callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Empty or null values become "" so the key is always present. Appending a null value to
        // the signature would otherwise add the text "null".
        params.put("userName", StringUtil.isEmpty(userName) ? "" : userName);
        params.put("mobile", StringUtil.isEmpty(mobile) ? "" : mobile);
        try {
            params.put("password", WAUtil.getMD5Hex(newPassWord));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WASdkConstants.TAG, "WASdkCNUser--" + LogUtil.getStackTrace(e));
        }
        params.put("validateCode", verificationCode);
        params.put("optType", type);
        params.put("bindType", (isForce ? 2 : 1));

        HttpTask request = new HttpTask("/v1/update_pwd.do", getRequestParams(params), callback);
        request.execute();
        return request;
    }

    public AsyncTask bindMobile(String userName, String mobile, String password, String verificationCode, int type, boolean isForce, WACallback<WAResult<String>> callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userName", StringUtil.isEmpty(userName) ? "" : userName);
        // Mobile is sent as given, without the empty-to-"" mapping used for userName.
        params.put("mobile", mobile);

        // The password is included only when non-empty, so its absence also drops it from the
        // signature.
        if (!StringUtil.isEmpty(password)) {
            try {
                params.put("password", WAUtil.getMD5Hex(password));
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
            }
        }
        params.put("sendType", type);
        params.put("bindType", (isForce ? 2 : 1));
        params.put("validateCode", verificationCode);

        HttpTask request = new HttpTask("/v1/bind_mobile.do", getRequestParams(params), callback);
        request.execute();
        return request;
    }

    public AsyncTask accountFastLogin(String token, WACallback<WAResult<String>> callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("ghwToken", token);

        HttpTask request = new HttpTask("/v1/fast_sign_in.do", getRequestParams(params), callback);
        request.execute();
        return request;
    }

    /**
     * Missing numbers default to 0 and missing strings to "". isBindMobile and isFirstLogin are
     * true only when equal to 1. On a JSON error it logs and returns null, leaving the session and
     * user id untouched.
     */
    public WALoginResult getLoginResult(String platform, String data) {
        try {
            JSONObject object = new JSONObject(data);
            WALoginResult loginData = new WALoginResult();
            loginData.setCode(object.optInt("code"));
            loginData.setMessage(object.optString("msg"));
            loginData.setPlatform(platform);
            loginData.setUserId(object.optString("userId"));
            loginData.setToken(object.optString("token"));
            loginData.setBindMobile(1 == object.optInt("isBindMobile", 0));
            loginData.setFirstLogin(1 == object.optInt("isFirstLogin", 0));
            loginData.setUserStatus(object.optInt("userStatus"));
            loginData.setLoginRna(object.optInt("loginRna"));
            loginData.setPaymentRna(object.optInt("paymentRna"));
            // A successful parse saves the login to the session and sets the SDK-wide user id as
            // side effects.
            mLoginSession.saveLoginData(loginData);
            WASdkProperties.getInstance().setUserId(loginData.getUserId());

            return loginData;
        } catch (JSONException e) {
            LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
        }
        return null;
    }

    /**
     * Example: appId "A", appKey "K", sdkVer "V", clientId "C" with params mobile "138" and
     * sendType 1 sign "AKVC1381". The MD5 hex of that string becomes osign. appKey goes into the
     * signature but is never sent.
     */
    private HashMap<String, Object> getRequestParams(LinkedHashMap<String, Object> params) {
        String sdkVer = WASdkVersion.SDK_VER;
        String clientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();

        HashMap<String, Object> requestParams = new HashMap<>();
        if (null != params) {
            // The copy into a HashMap drops order, which only the signature needed. The common
            // fields are put afterwards, so they overwrite any caller key of the same name.
            requestParams.putAll(params);
        }
        requestParams.put("sdkVer", sdkVer);
        requestParams.put("os", WASdkProperties.getInstance().getOS());
        requestParams.put("clientId", clientId);
        requestParams.put("appId", appId);

        // Signature: appId + appKey + sdkVer + clientId + parameter values in insertion order
        StringBuilder sign = new StringBuilder();
        sign.append(appId);
        sign.append(appKey);
        sign.append(sdkVer);
        sign.append(clientId);
        if (null != params) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sign.append(entry.getValue());
            }
        }
        try {
            // If MD5 fails, osign is simply missing from the request.
            requestParams.put("osign", WAUtil.getMD5Hex(sign.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WASdkConstants.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
        }
        return requestParams;
    }

    public interface WAUserDaoLisenter {
        void onDaoResult(WAResult result);
    }

    /**
     * Runs a single POST off the main thread and delivers the outcome to the callback on the main
     * thread.
     */
    private class HttpTask extends AsyncTask<String, Void, WAResult<String>> {

        private String mUrl = null;
        private HashMap<String, Object> mRequestParams = null;
        private WACallback<WAResult<String>> mCallback = null;

        public HttpTask(String url, HashMap<String, Object> data, WACallback<WAResult<String>> callback) {
            mUrl = url;
            mRequestParams = data;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WAResult<String> doInBackground(String... strings) {
            WAResult<String> callbackResult = new WAResult<>();
            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + mUrl;
            try {
                HttpResult<String> response = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, mRequestParams);
                String data = response.getResponseData();

                if (200 == response.getResponseCode()) {
                    JSONObject dataObject = new JSONObject(data);
                    int code = dataObject.optInt("code");
                    // A null fallback tells an absent msg apart from an empty one, so a default
                    // message can be chosen.
                    String msg = dataObject.optString("msg", null);
                    callbackResult.setCode(code);

                    if (200 == code) {
                        callbackResult.setMessage(null == msg ? "Get data success" : msg);
                        // The raw JSON body is returned as data so callers can pass it to
                        // getLoginResult.
                        callbackResult.setData(data);
                    } else {
                        callbackResult.setMessage(null == msg ? "Http request error: " + code : msg);
                    }
                } else {
                    // A non-200 HTTP reply is still parsed as JSON for its code and msg; a body
                    // that is not JSON ends in the 500 branch.
                    JSONObject dataObject = new JSONObject(data);
                    int code = dataObject.optInt("code");
                    String msg = dataObject.optString("msg", null);
                    callbackResult.setCode(code);
                    callbackResult.setMessage(null == msg ? "http request error: " + code : msg);
                }
            } catch (IOException e) {
                callbackResult.setCode(-402);
                callbackResult.setMessage("Network error");
            } catch (JSONException e) {
                callbackResult.setCode(500);
                callbackResult.setMessage("Server error");
            } catch (Exception e) {
                callbackResult.setCode(400);
                callbackResult.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkCNUser--error: " + LogUtil.getStackTrace(e));
            }

            return callbackResult;
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute after cancel, so this is where
            // cancellation reaches the callback.
            super.onCancelled();
            if (null != mCallback) {
                mCallback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(WAResult<String> result) {
            if (null != mCallback) {
                if (isCancelled()) {
                    mCallback.onCancel();
                } else {
                    // doInBackground never returns null, so this is only a guard.
                    if (null == result) {
                        mCallback.onError(400, "Http request error.", null, null);
                        return;
                    }

                    // Success requires body code 200. Any other code, including the -402, 500 and
                    // 400 set above, goes to onError with the whole result attached.
                    if (result.getCode() != 200) {
                        mCallback.onError(result.getCode(), result.getMessage(), result, null);
                    } else {
                        mCallback.onSuccess(result.getCode(), result.getMessage(), result);
                    }
                }
            }
        }
    }
}
