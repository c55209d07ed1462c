/*
 * Sends one purchase report to the pay_result endpoint off the main thread, then acts on the
 * answer on the main thread. doInBackground builds an MD5 signature from the bean and the SDK
 * properties, posts the parameters and turns every outcome into a WAPayReportResult, using code
 * 400 for any local or HTTP failure. On code 200, onPostExecute removes the order from
 * WAPayReporter's memory and disk caches. On any other code, when retry is allowed, it stores the
 * bean with a new delay and schedules another attempt through the reporter. It then notifies
 * observers and the optional callback.
 */
package com.wa.sdk.wa.pay;

import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ReportTask extends AsyncTask<Void, Void, WAPayReportResult> {
    private WAPayReportBean bean;
    /**
     * When false, a failed report is only passed on to observers and the callback; it is neither
     * cached nor rescheduled.
     */
    private boolean shouldRetry = true;
    private WACallback callback;
    final WAPayReporter reporter;

    public ReportTask(WAPayReporter reporter, WAPayReportBean bean, boolean shouldRetry, WACallback callback) {
        this.reporter = reporter;
        this.bean = bean;
        this.shouldRetry = shouldRetry;
        this.callback = callback;
    }

    @Override
    protected WAPayReportResult doInBackground(Void... params) {
        WAPayReportResult result = new WAPayReportResult();

        // A missing id or token becomes "", so the signature and the posted trxId and trxToken
        // carry the same text. Appending a null String to a StringBuilder would add the text
        // "null".
        String platformOrderId = StringUtil.isEmpty(bean.getPlatformOrderId()) ? "" : bean.getPlatformOrderId();
        String platformPayToken = StringUtil.isEmpty(bean.getPlatformPayToken()) ? "" : bean.getPlatformPayToken();
        // Extras are converted with String.valueOf and absent ones become "", so a non-string
        // extra is signed and posted as the same text.
        String cycleId = bean.getExtra("extVerifyInfo") == null ? "" : String.valueOf(bean.getExtra("extVerifyInfo"));
        String channelPayType = bean.getExtra("channelPayType") == null ? "" : String.valueOf(bean.getExtra("channelPayType"));

        // 验签串顺序：
        // appId + appKey + channel + channelPayType + clientId + orderId + extVerifyInfo + payAmountMicros + sdkVer + sdkType + os + runPlatform + serverId + gameUserId + status + trxId + trxToken + userId
        StringBuilder signStrBuilder = new StringBuilder();
        // The digest depends on this exact append order; moving any element changes the signature.
        signStrBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(bean.getPlatform())
                .append(channelPayType)
                .append(WASdkProperties.getInstance().getClientId())
                .append(bean.getOrderId())
                .append(cycleId)
                .append(bean.getPriceAmountMicros())
                .append(WASdkVersion.SDK_VER)
                .append("android").append(WASdkProperties.getInstance().getOS())
                .append("android")
                .append(bean.getServerId())
                .append(bean.getGameUserId()).append(bean.getOrderStatus())
                .append(platformOrderId)
                .append(platformPayToken)
                .append(bean.getUserId());
        // A missing MD5 algorithm ends the task before any request, with code 400 and the bean's
        // own status, so onPostExecute treats it like any other failure.
        String sign = null;
        try {
            sign = WAUtil.getMD5Hex(signStrBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            result.setCode(400);
            result.setOrderStatus(bean.getOrderStatus());
            result.setMessage("Report purchase request sign error:" + LogUtil.getStackTrace(e));
            LogUtil.e(WASdkConstants.TAG, "Report purchase request sign error:" + LogUtil.getStackTrace(e));
            return result;
        }

        // Every signed value is posted except the app key. The four normalized strings from above
        // are reused so that the posted text and the signed text agree.
        Map<String, Object> paramsList = new HashMap<>();
        paramsList.put("appId", WASdkProperties.getInstance().getSdkAppId());
        paramsList.put("clientId", WASdkProperties.getInstance().getClientId());
        paramsList.put("sdkVer", WASdkVersion.SDK_VER);
        paramsList.put("sdkType", "android");
        paramsList.put("runPlatform", "android");
        paramsList.put("os", WASdkProperties.getInstance().getOS());
        paramsList.put("channel", bean.getPlatform());
        paramsList.put("channelPayType", channelPayType);
        paramsList.put("gameUserId", bean.getGameUserId());
        paramsList.put("userId", bean.getUserId());
        paramsList.put("serverId", bean.getServerId());
        paramsList.put("payAmountMicros", bean.getPriceAmountMicros());
        paramsList.put("orderId", bean.getOrderId());
        paramsList.put("trxId", platformOrderId);
        paramsList.put("trxToken", platformPayToken);
        paramsList.put("extVerifyInfo", cycleId);
        paramsList.put("status", bean.getOrderStatus());
        paramsList.put("osign", sign);

        try {
            HttpResult httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/pay/pay_result.do", paramsList);
            String responseData = (String) httpResult.getResponseData();
            LogUtil.d(WASdkConstants.TAG, "Report purchase，response data：" + responseData);
            // On HTTP 200, the body's code, msg and status are copied unchanged. A body code other
            // than 200 still reaches the failure branch in onPostExecute.
            if (200 == httpResult.getResponseCode()) {

                JSONObject jsonObject = new JSONObject(responseData);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("msg");
                int status = jsonObject.optInt("status");
                result.setCode(code);
                result.setMessage(message);
                result.setOrderStatus(status);
            } else {

                // Non-200 replies are also parsed for code and message. A body that is not JSON
                // throws and is handled by the catch below with the same code 400.
                JSONObject jsonObject = new JSONObject(responseData);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");
                result.setCode(400);
                result.setOrderStatus(bean.getOrderStatus());
                result.setMessage("Report purchase http request error: " + code + "--" + (message == null ? "" : message));
                LogUtil.e(WASdkConstants.TAG, "Report purchase, http request error, response code:" + message);
            }
        } catch (IOException | JSONException e) {
            result.setCode(400);
            result.setOrderStatus(bean.getOrderStatus());
            result.setMessage("Report purchase，Exception：" + LogUtil.getStackTrace(e));
            LogUtil.e(WASdkConstants.TAG, "Report purchase，Exception：" + LogUtil.getStackTrace(e));
        }
        return result;
    }

    /**
     * Only the callback hears about a cancel; the caches and observers are left untouched.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) callback.onCancel();
    }

    /**
     * Runs on the main thread with the result from doInBackground. Only code 200 counts as
     * success.
     */
    @Override
    protected void onPostExecute(WAPayReportResult result) {
        super.onPostExecute(result);

        switch (result.getCode()) {
            case 200:

                // The server's status replaces the bean's own status before observers see the
                // bean.
                bean.setOrderStatus(result.getOrderStatus());

                // Success removes the order from both caches, so CacheLoadTask will not replay it
                // after a restart.
                reporter.deleteFromMemoryCache(bean.getOrderId());
                reporter.deleteFromDiskCache(bean.getOrderId());

                reporter.reportObservable.notifyReportSuccess(bean);
                if (callback != null) callback.onSuccess(200, result.getMessage(), result);

                break;
            default:
                if (shouldRetry) {

                    // 7 days
                    long purchaseTime = bean.getPurchaseTime();
                    // Age is measured from the bean's purchase time against 7 * 24 * 60 * 60 *
                    // 1000 = 604,800,000 ms. An order bought 8 days ago is removed from both
                    // caches here.
                    if (System.currentTimeMillis() - purchaseTime > 7 * 24 * 60 * 60 * 1000L) {
                        // Expired orders are dropped without notifying
                        reporter.deleteFromMemoryCache(bean.getOrderId());
                        reporter.deleteFromDiskCache(bean.getOrderId());
                        break;
                    }
                    // 下次上报
                    long duration = WAUtil.getNextReportPaymentDuration(bean.getDuration());
                    // The new delay is derived from the previous one held in the bean, which
                    // reportPurchase copies from the memory cache. Successive failures therefore
                    // keep stepping the delay instead of restarting it.
                    bean.setDuration(duration);

                    reporter.saveToMemoryCache(bean);
                    // The disk copy lets CacheLoadTask replay the report after a restart.
                    // saveToDiskCache skips beans whose order status is 1.
                    reporter.saveToDiskCache(bean);
                    // retryReport queues at most one pending retry per order id, delayed by the
                    // duration just set.
                    reporter.retryReport(bean);
                }

                // Reached for every failure that is not expired, whether or not a retry was
                // scheduled. Observers receive the shouldRetry flag together with the bean.
                reporter.reportObservable.notifyReportError(bean, shouldRetry);
                // Here the callback always sees 400, even when the server returned a different
                // body code.
                if (callback != null) callback.onError(400, result.getMessage(), result, null);
                break;
        }
    }
}
