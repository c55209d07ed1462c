/*
 * Keeps a per-order cache of web payment records in memory and in SharedPreferences, and
 * periodically syncs it with the SDK server. A delayed message on a main-looper Handler triggers a
 * round. The round fetches an MD5-signed order list, merges the returned orders into both caches,
 * and then posts every cached order id to a status endpoint. When the server accepts, a
 * "ghw_payment" event is tracked for each sent order and the order is dropped from both caches.
 * initialize must run before the other calls, because they use the preference helpers it creates.
 * The mLock flag is set for the whole query-then-update round so that rounds never overlap.
 */
package com.wa.sdk.wa.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.pay.model.WAPayOrderResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WAWebPayReporter {
    /**
     * Name of the preferences file holding pending orders: each key is an order id and each value
     * is that order's bean serialized as JSON.
     */
    private static final String SHARE_PREF_WEB_PAY_REPORT_CACHE = "wa_web_pay_report_cache";
    /**
     * Sent as "queryType" to the order list endpoint and also mixed into that request's signature.
     */
    private static final int ORDER_TYPE_1 = 1;
    private static WAWebPayReporter mInstance;
    /**
     * Pending orders keyed by order id, so a repeated id replaces the earlier bean. Put and remove
     * lock on this map.
     */
    private final Map<String, WAPayReportBean> mReportData = new HashMap<>();
    /**
     * Bound to the main looper, so a timer-triggered doReportAction, and the AsyncTask.execute
     * calls it leads to, run on the main thread.
     */
    private final WebPayReportHandler mHandler = new WebPayReportHandler();

    private WAWebPayReporter() {}

    public static WAWebPayReporter getInstance() {
        // The class-level lock makes concurrent first calls create a single instance.
        synchronized (WAWebPayReporter.class) {
            if (null == mInstance) {
                mInstance = new WAWebPayReporter();
            }
        }

        return mInstance;
    }

    /**
     * Only the application context is kept, and only weakly. It is read back when payment events
     * are tracked.
     */
    private WeakReference<Context> mContextWeakReference = null;

    private WASharedPrefHelper mSharedPrefHelper;
    private WASharedPrefHelper mSdkConfigSPHelper;

    private boolean mInitialized = false;
    /**
     * True from the start of an order list query until the update task's onPostExecute, or the
     * query's onPostExecute on failure, clears it.
     */
    private boolean mLock = false;

    public void initialize(Context context) {
        // A repeat call only refreshes the context if the earlier one has been collected; caches
        // and helpers are not rebuilt.
        if (mInitialized) {
            if (null == mContextWeakReference || null == mContextWeakReference.get()) {
                mContextWeakReference = new WeakReference<>(context.getApplicationContext());
            }
            return;
        }

        Context ctx = context.getApplicationContext();
        mContextWeakReference = new WeakReference<>(context.getApplicationContext());
        mSharedPrefHelper = WASharedPrefHelper.newInstance(ctx, SHARE_PREF_WEB_PAY_REPORT_CACHE);
        mSdkConfigSPHelper = WASharedPrefHelper.newInstance(ctx, "wa_sdk_config");

        // Orders left over from earlier sessions are reloaded here, so the next round reports them
        // too.
        loadDiskCache();

        mInitialized = true;
    }

    /**
     * Schedules one report round after the configured delay. If a round is already pending, no
     * second message is queued. It also sets the flag that doReportAction requires.
     */
    public void doReportActionAndDelay() {
        if (!mInitialized) {
            return;
        }

        if (mHandler.hasMessages(WebPayReportHandler.MSG_DO_REPORT_ACTION)) {
            return;
        }

        mSdkConfigSPHelper.saveBoolean("wa_sdk_payment_report_flag", true);

        // delay is stored in minutes
        int delay = mSdkConfigSPHelper.getInt("wa_sdk_payment_report_time", 15);
        // The delay setting is in minutes: the default 15 gives 15 * 60 * 1000 = 900000 ms. The
        // product is int arithmetic, so settings above 35791 minutes overflow.
        mHandler.sendEmptyMessageDelayed(WebPayReportHandler.MSG_DO_REPORT_ACTION, delay * 60 * 1000);
    }

    /**
     * Starts a round only when the report flag is true; the flag defaults to false, so nothing
     * happens until doReportActionAndDelay has stored it. A normal round does not schedule another
     * one.
     */
    public void doReportAction() {
        // A round is already in flight, so this trigger is deferred by another delay instead of
        // overlapping it.
        if (mLock) {
            doReportActionAndDelay();

            return;
        }

        boolean reportFlag = mSdkConfigSPHelper.getBoolean("wa_sdk_payment_report_flag", false);
        if (reportFlag) {
            // Locked before the async query starts, so any trigger arriving before the round ends
            // takes the deferral path above.
            lock();
            queryPayOrderList(ORDER_TYPE_1);
        }
    }

    private void lock() {
        mLock = true;
    }

    private void unlock() {
        mLock = false;
    }

    /**
     * Rebuilds the memory cache from disk. Empty values and values that WAPayReportBean.fromJSON
     * returns null for are skipped. The String cast relies on every value in this file having been
     * written by saveToDiskCache.
     */
    private void loadDiskCache() {
        mReportData.clear();

        Map<String, ?> diskData = mSharedPrefHelper.getAll();
        for (String key : diskData.keySet()) {
            String _data = (String) diskData.get(key);
            if (StringUtil.isEmpty(_data)) {
                continue;
            }

            WAPayReportBean bean = WAPayReportBean.fromJSON(_data);
            if (null == bean) {
                continue;
            }

            saveToMemoryCache(bean);
        }
    }

    private void queryPayOrderList(int type) {
        new QueryOrderListTask().execute(type);
    }

    private void reportPayOrderList(Set<String> orderIds) {
        // The task copies the ids on construction, so later changes to the passed set do not
        // affect it.
        new UpdatePayOrderTask(orderIds).execute();
    }

    private void saveToMemoryCache(WAPayReportBean bean) {
        synchronized (mReportData) {
            mReportData.put(bean.getOrderId(), bean);
        }
    }

    private void deleteFromMemoryCache(String orderId) {
        synchronized (mReportData) {
            if (mReportData.containsKey(orderId)) {
                mReportData.remove(orderId);
            }
        }
    }

    private void saveToDiskCache(WAPayReportBean bean) {
        // The order id is the key, so saving the same order again overwrites its stored JSON.
        mSharedPrefHelper.saveString(bean.getOrderId(), bean.toJSON());
    }

    private void deleteFromDiskCache(String orderId) {
        mSharedPrefHelper.remove(orderId);
    }

    @SuppressLint("HandlerLeak")
    private class WebPayReportHandler extends Handler {
        public static final int MSG_DO_REPORT_ACTION    = 0x0100;

        public WebPayReportHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message code is passed straight to the base handler without starting a
            // round.
            if (msg.what == MSG_DO_REPORT_ACTION) {
                doReportAction();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Fetches the server's order list for one query type and turns each entry into a
     * WAPayReportBean. Results and errors are returned as a WAPayOrderResult for the main thread
     * to handle.
     */
    private class QueryOrderListTask extends AsyncTask<Integer, Integer, WAPayOrderResult> {

        protected WAPayOrderResult doInBackground(Integer... params) {
            WAPayOrderResult result = new WAPayOrderResult();

            // Without a type argument there is nothing to query, so a 400 result is returned and
            // onPostExecute releases the lock.
            if (null == params || params.length < 1) {
                result.setCode(400);
                result.setMessage("Parameter error.");
                return result;
            }

            int type = params[0];

            String url = "/v2/pay/order_list.do";
            String sign = null;
            // The signature is the MD5 hex of appId + appKey + clientId + SDK version + type +
            // userId, concatenated without separators. The app key is part of the signature but is
            // never sent as a parameter.
            StringBuilder builder = new StringBuilder();
            builder.append(WASdkProperties.getInstance().getSdkAppId());
            builder.append(WASdkProperties.getInstance().getSdkAppKey());
            builder.append(WASdkProperties.getInstance().getClientId());
            builder.append(WASdkVersion.SDK_VER);
            builder.append(type);
            builder.append(WASdkProperties.getInstance().getUserId());

            try {
                sign = WAUtil.getMD5Hex(builder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WebPay order list request sign error:" + LogUtil.getStackTrace(e));
                return result;
            }

            Map<String, Object> params_map = new HashMap<String, Object>();
            params_map.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params_map.put("clientId", WASdkProperties.getInstance().getClientId());
            params_map.put("sdkVer", WASdkVersion.SDK_VER);
            params_map.put("userId", WASdkProperties.getInstance().getUserId());
            params_map.put("queryType", type);
            params_map.put("osign", sign);

            try {
                HttpResult<String> callResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + url, params_map);
                String data = callResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WebPay order list ，response data：" + data);

                // Orders are parsed only when both the HTTP status and the "code" field in the
                // body are 200.
                if (200 == callResult.getResponseCode()) {
                    JSONObject resultJson = new JSONObject(data);
                    int code = resultJson.optInt("code");
                    String message = resultJson.optString("msg");
                    result.setCode(code);
                    result.setMessage(message);

                    if (200 == code) {
                        JSONArray orderIdArray = resultJson.optJSONArray("orderIdList");

                        if (null != orderIdArray) {
                            // Entries that are not JSON objects are skipped. Missing fields take
                            // the opt defaults: an empty string or 0.
                            for (int i = 0 ; i < orderIdArray.length() ; i ++) {
                                JSONObject orderJson = orderIdArray.optJSONObject(i);
                                if (null != orderJson) {
                                    WAPayReportBean bean = new WAPayReportBean();
                                    bean.setOrderId(orderJson.optString("orderId"));
                                    bean.putExtra("productName", orderJson.optString("productName"));
                                    bean.setDefaultAmountMicros(orderJson.optLong("defaultAmountMicros"));
                                    bean.setDefaultCurrency(orderJson.optString("defaultCurrency"));
                                    bean.setPlatform(orderJson.optString("channel"));
                                    bean.setVirtualCoinAmount(orderJson.optLong("gameAmount"));
                                    bean.setVirtualCurrency(orderJson.optString("gameCurrency"));

                                    result.add(bean);
                                }
                            }
                        }
                    }
                } else {
                    // Non-200 HTTP responses, and the IO or JSON failures caught below, become
                    // code 400, which makes onPostExecute unlock.
                    result.setCode(400);
                    result.setMessage("Http request error.");
                }

            } catch (IOException | JSONException e) {
                LogUtil.e(WASdkConstants.TAG, "WebPay order list ，IOException：" + LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Http request error.");
            }

            return result;
        }

        /**
         * On success the fetched orders are merged into both caches. Then every cached id is
         * reported, including ids loaded from disk or kept from earlier failed updates, and the
         * lock stays held until that update finishes.
         */
        protected void onPostExecute(WAPayOrderResult result) {
            super.onPostExecute(result);
            if (200 == result.getCode()) {
                for (WAPayReportBean bean : result.getOrderData()) {
                    saveToMemoryCache(bean);
                    saveToDiskCache(bean);
                }

                // Even if the query found no orders and the cache is empty, this still starts the
                // update task; it returns 400 and unlocks.
                reportPayOrderList(mReportData.keySet());
            } else {
                unlock();
            }
        }

    }

    /**
     * Marks a fixed set of order ids as handled on the server. On success it tracks a payment
     * event for each id and removes it from both caches.
     */
    private class UpdatePayOrderTask extends AsyncTask<String, Integer, WAResult> {
        private final Set<String> mmOrderIds = new HashSet<>();

        public UpdatePayOrderTask(Set<String> orderIds) {
            mmOrderIds.addAll(orderIds);
        }

        protected WAResult doInBackground(String... params) {
            WAResult result = new WAResult();

            // With no ids no request is sent, and the non-200 code still leads to unlock in
            // onPostExecute.
            if (mmOrderIds.isEmpty()) {
                result.setCode(400);
                result.setMessage("No order to update");
                return result;
            }

            // Joins the ids with commas and then drops the trailing one: {"a","b"} gives "a,b,"
            // and then "a,b". HashSet order is unspecified, but the same string feeds both the
            // signature and the "orderIds" parameter.
            StringBuilder orderIdString = new StringBuilder();
            for (String s : mmOrderIds) {
                orderIdString.append(s).append(",");
            }
            // delete the last char
            orderIdString.deleteCharAt(orderIdString.lastIndexOf(","));

            String url = "/v2/pay/clt_status_done.do";
            String sign = null;
            StringBuilder builder = new StringBuilder();
            builder.append(WASdkProperties.getInstance().getSdkAppId());
            builder.append(WASdkProperties.getInstance().getSdkAppKey());
            builder.append(WASdkProperties.getInstance().getClientId());
            builder.append(WASdkVersion.SDK_VER);
            // The signature has the same layout as the order list request, with the joined id
            // string in place of the query type.
            builder.append(orderIdString.toString());
            builder.append(WASdkProperties.getInstance().getUserId());

            try {
                sign = WAUtil.getMD5Hex(builder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WebPay update order request sign error:" + LogUtil.getStackTrace(e));
                return result;
            }

            Map<String, Object> params_map = new HashMap<String, Object>();
            params_map.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params_map.put("clientId", WASdkProperties.getInstance().getClientId());
            params_map.put("sdkVer", WASdkVersion.SDK_VER);
            params_map.put("userId", WASdkProperties.getInstance().getUserId());
            params_map.put("orderIds", orderIdString.toString());
            params_map.put("osign", sign);

            try {
                HttpResult<String> callResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + url, params_map);
                String data = callResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WebPay update order ，response data：" + data);

                // Only the body "code" is copied into the result. onPostExecute treats 200 as the
                // server accepting every id that was sent.
                if (200 == callResult.getResponseCode()) {
                    JSONObject resultJson = new JSONObject(data);
                    int code = resultJson.optInt("code");
                    String message = resultJson.optString("msg");
                    result.setCode(code);
                    result.setMessage(message);

                } else {
                    result.setCode(400);
                    result.setMessage("Http request error.");
                }

            } catch (IOException | JSONException e) {
                LogUtil.e(WASdkConstants.TAG, "WebPay order list ，IOException：" + LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Http request error.");
            }

            return result;
        }

        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);

            // On any other code, or if the context has been collected, the orders stay in both
            // caches and are sent again in the next round.
            if (200 == result.getCode()) {
                Context context = mContextWeakReference.get();
                if (null != context) {
                    WAPayReportBean bean;
                    for (String orderId : mmOrderIds) {
                        // Each id came from mReportData's keys when the task was built, and
                        // entries are removed only after their event is tracked.
                        bean = mReportData.get(orderId);
                        WAEvent event = new WAEvent.Builder()
                                .setDefaultEventName("ghw_payment")
                                .setDefaultValue(WAUtil.microsToDollar(bean.getDefaultAmountMicros()))
                                .addDefaultEventValue("transactionId", orderId)
                                .addDefaultEventValue("paymentType", bean.getPlatform())
                                .addDefaultEventValue("currencyType", bean.getDefaultCurrency())
                                .addDefaultEventValue("currencyAmount", WAUtil.microsToDollar(bean.getDefaultAmountMicros()))
                                .addDefaultEventValue("virtualCoinAmount", bean.getVirtualCoinAmount())
                                .addDefaultEventValue("virtualCurrency", bean.getVirtualCurrency())
                                .addDefaultEventValue("iapName", bean.getExtra("productName"))
                                .addDefaultEventValue("iapAmount", 1)
                                .addDefaultEventValue("level", WASdkProperties.getInstance().getLevel())
                                .disableChannel("WINGA")
                                .build();

                        // Tracking comes before the cache removal below, so an order leaves the
                        // caches only after its event has been handed to track.
                        event.track(context);

                        // clear data cache
                        deleteFromMemoryCache(orderId);
                        deleteFromDiskCache(orderId);
                    }
                }
            }

            // Runs in every outcome, ending the round so that the next trigger can start a new
            // query.
            unlock();
        }

    }

}
