/*
 * Fetches a logged-in user's user-center notice data (info text, user name and initial password)
 * from the server and can show it in a dialog. Both public methods first check the online
 * user-center switch and the login state, and answer onError without a request when either fails.
 * getUserCenterNoticeData runs a LoadDataTask that signs and posts the request in the background
 * and answers on the main thread. showUserCenterNoticeUI opens a WAUserNoticeDialog in its loading
 * state, calls getUserCenterNoticeData, then fills the dialog on success or dismisses it on error.
 */
package com.wa.sdk.wa.user;

import android.content.Context;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAUserCenterResult;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.common.WAAESUtil;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.widget.WAUserNoticeDialog;

import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class WASdkUserCenterNotice {
    private WASdkUserCenterNotice(){
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static WASdkUserCenterNotice instance = new WASdkUserCenterNotice();

    public static WASdkUserCenterNotice getInstance(){
        return instance;
    }

    public void getUserCenterNoticeData(WACallback<WAUserCenterResult> callback){
        int status = WASdkOnlineParameter.getInstance().getClientParameter().getUserCenterStatus();
        // A status of 0 means the user center is off and gives code 4059; any other value goes on.
        if(status == 0){
            WAUserCenterResult result = new WAUserCenterResult(4059,"User center close");
            if(callback != null){
                callback.onError(result.getCode(),result.getMessage(),result,null);
            }
            return;
        }

        // A user who is not logged in gets CODE_NOT_LOGIN before any session data is read.
        if(!WASdkProperties.getInstance().isLogin()){
            WAUserCenterResult result = new WAUserCenterResult(WACallback.CODE_NOT_LOGIN,"Not login yet");
            if(callback != null){
                callback.onError(result.getCode(),result.getMessage(),result,null);
            }
            return;
        }

        // A new task per call, since an AsyncTask can run only once.
        new LoadDataTask(callback).execute();
    }

    public void showUserCenterNoticeUI(Context context, final WACallback<WAUserCenterResult> callback){
        // The same checks are repeated here so the dialog never opens when data could not be
        // loaded.
        int status = WASdkOnlineParameter.getInstance().getClientParameter().getUserCenterStatus();
        if(status == 0){
            WAUserCenterResult result = new WAUserCenterResult(4059,"User center close");
            if(callback != null){
                callback.onError(result.getCode(),result.getMessage(),result,null);
            }
            return;
        }

        if(!WASdkProperties.getInstance().isLogin()){
            WAUserCenterResult result = new WAUserCenterResult(WACallback.CODE_NOT_LOGIN,"Not login yet");
            if(callback != null){
                callback.onError(result.getCode(),result.getMessage(),result,null);
            }
            return;
        }

        final WAUserNoticeDialog noticeDialog = new WAUserNoticeDialog(context);
        // Closing the dialog by the user is reported to the caller as onCancel.
        noticeDialog.setListener(new WAUserNoticeDialog.WAUserNoticeDialogListener() {
            @Override
            public void closeDialog() {
                if(callback != null){
                    callback.onCancel();
                }
            }
        });
        // The dialog shows its loading state first because the data arrives later from the
        // background task.
        noticeDialog.show();
        noticeDialog.showLoading();
        getUserCenterNoticeData(new WACallback<WAUserCenterResult>() {
            @Override
            public void onSuccess(int i, String s, WAUserCenterResult entity) {
                // Success fills the dialog with the name, info and decrypted password from
                // LoadDataTask.
                noticeDialog.setData(entity.getUserCenterInfo(),entity.getUserName(),entity.getPassword());
                noticeDialog.showContent();
            }

            @Override
            public void onError(int i, String s, WAUserCenterResult entity, Throwable throwable) {
                // The listener goes first, so that closing the dialog does not also answer onCancel.
                noticeDialog.setListener(null);
                noticeDialog.dismiss();
                if(callback != null){
                    callback.onError(i,s,entity,null);
                }
            }

            // Left empty because LoadDataTask only answers onSuccess or onError.
            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Holds the caller's callback, which may be null, and answers it on the main thread once the
     * request ends.
     */
    private class LoadDataTask extends AsyncTask<Void,Void,WAUserCenterResult>{
        private WACallback<WAUserCenterResult> callback;
        public LoadDataTask(WACallback<WAUserCenterResult> callback){
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WAUserCenterResult doInBackground(Void... voids) {
            // Reads the session token, user id and login platform; they go into both the sign and
            // the posted parameters.
            WAUserCenterResult result = new WAUserCenterResult();
            String osign = "";
            String appId = WASdkProperties.getInstance().getSdkAppId();
            String ghwToken = WASdkLogin.getInstance().getLoginSession().getToken();
            String userId = WASdkProperties.getInstance().getUserId();
            String platform = WASdkLogin.getInstance().getLoginSession().getLoginPlatform();
            StringBuilder builder = new StringBuilder()
                    .append(appId)
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append("android")
                    .append(WASdkProperties.getInstance().getOS())
                    .append("android")
                    .append("android")
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(ghwToken)
                    .append(userId)
                    .append(platform);

            // If MD5 is unavailable osign stays "" and the request is still sent.
            try {
                osign = WAUtil.getMD5Hex(builder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WAUserNoticeDialog--Get sign string failed: " + LogUtil.getStackTrace(e));
            }

            // 构造sting参数
            SortedMap<String, String> strMap = new TreeMap<>();
            // SDK版本
            strMap.put("sdkVer",WASdkVersion.SDK_VER);
            strMap.put("sdkType", "android");
            // 系统类型
            strMap.put("os", WASdkProperties.getInstance().getOS());
            // 运行平台
            strMap.put("runPlatform", "android");
            strMap.put("gamePlatform","android");
            strMap.put("appId", appId);
            strMap.put("clientId", WASdkProperties.getInstance().getClientId());

            strMap.put("ghwToken",ghwToken);
            strMap.put("userId",userId);
            strMap.put("platform",platform);
            strMap.put("osign", osign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/game/create_winga_account.do", strMap);

                String resultData = httpResult.getResponseData();
                // Success needs both HTTP 200 and a code of 200 in the JSON body.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject itemObject = new JSONObject(resultData);
                    // 解析返回结果
                    int code = itemObject.optInt("code");
                    // With a null default, a missing "msg" falls back to the fixed messages below.
                    String msg = itemObject.optString("msg", null);
                    result.setCode(code);

                    if (200 == code) {   // 请求成功
                        result.setMessage(msg == null ? "Get data success" : msg);
                        result.setUserCenterInfo(itemObject.optString("userCenterInfo",""));
                        result.setUserName(itemObject.optString("userName",""));

                        // The password is decrypted with the user id as key; an empty value gives
                        // an empty password instead of a decrypt call.
                        String initialPassword = itemObject.optString("initialPassword","");
                        WAAESUtil.main(null);
                        if(initialPassword != null && !"null".equals(initialPassword) && !"".equals(initialPassword)){//密码可能为字符串"null"
                            result.setPassword(WAAESUtil.decrypt(userId,initialPassword));
                        }else{
                            result.setPassword("");
                        }

                    } else {    // 请求失败
                        result.setMessage(msg == null ? "Http request error: " + code : msg);
                    }
                } else {    // 网络请求失败
                    // A non-200 reply body is still parsed for code and msg; if it is not JSON,
                    // the exception path below sets code 400.
                    JSONObject jsonObject = new JSONObject(resultData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg", null);
                    result.setCode(code);
                    result.setMessage(msg == null ? "http request error: " + code : msg);
                }
            } catch (Exception e) {
                // Any exception ends as code 400; getMessage may be null, leaving the message
                // null.
                result.setCode(400);
                result.setMessage(e.getMessage());
                LogUtil.e(WASdkConstants.TAG, "WAUserNoticeDialog--error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAUserCenterResult result) {
            // Only code 200 reaches onSuccess; every other code, including 4059-style server
            // codes, goes to onError.
            if(result.getCode() == 200){
                if(callback != null){
                    callback.onSuccess(result.getCode(),result.getMessage(),result);
                }
            }else{
                if(callback != null){
                    callback.onError(result.getCode(),result.getMessage(),result,null);
                }
            }
        }
    }
}
