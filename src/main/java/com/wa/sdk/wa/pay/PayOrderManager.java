/*
 * A process-wide singleton whose public calls start AsyncTasks: the HTTP post runs in the
 * background, and callbacks are called from onPostExecute on the main thread. pay depends on the
 * product cache, so when the cache is empty it runs the product query first and only then picks a
 * channel. A successful query fills that cache and tells each channel's PAY component its own
 * product ids. Both tasks go through post, which adds the identity fields and a signature. post
 * also turns any transport or parse failure into a code-400 JSON, so callers see every failure as
 * an ordinary error code.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.pay.model.WASdkProduct;
import com.wa.sdk.wa.pay.widget.WAPayDialog;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WINGA pay component's products and orders: the products that /v5/pay/products.do serves,
 * kept in WASdkIab, with each channel's own product ids handed to that channel's PAY component;
 * the purchase of one product through its one channel's PAY component, or through WAPayDialog
 * when several channels sell it; and the orders that /v4/pay/create_order.do creates.
 */
public class PayOrderManager {
    /**
     * Set once by getInstance under the class lock. No code here resets it.
     */
    private static PayOrderManager mInstance;

    private PayOrderManager() {
    }

    public static PayOrderManager getInstance() {
        synchronized (PayOrderManager.class) {
            if (null == mInstance) {
                mInstance = new PayOrderManager();
            }
        }
        return mInstance;
    }

    /** Answers a WASkuResult of the served products. */
    public void queryInventory(WACallback callback) {
        // A new task is started on each call. Even with a null callback, a successful query still
        // fills the cache and informs the channels.
        new QueryProductsTask(callback).execute();
    }

    /** The product comes from the cache, which is loaded first when it is empty. */
    public void pay(final Activity activity, final String productId, final String extInfo, final WACallback callback) {
        // A cache that is not empty is used as it is and is not refreshed here.
        if (!WASdkIab.getInstance().waProductCacheIsEmpty()) {
            payProduct(activity, productId, extInfo, callback);
            return;
        }
        // The cache is empty, so it is loaded and the payment follows. If the query succeeds but
        // does not serve this product, payProduct reports it unavailable.
        queryInventory(new WACallback<WASkuResult>() {
            @Override
            public void onSuccess(int code, String message, WASkuResult data) {
                payProduct(activity, productId, extInfo, callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String message, WASkuResult data, Throwable err) {
                // The WASkuResult is dropped, so the caller gets the query's code and message with
                // null data.
                callback.onError(code, message, null, err);
            }
        });
    }

    /**
     * callback must not be null, because every path here calls it.
     */
    private void payProduct(Activity activity, String productId, String extInfo, WACallback callback) {
        WASdkProduct product = WASdkIab.getInstance().getProductFromCache(productId);
        // An unknown product, or one with no channel, fails with CODE_PAY_ITEM_UNAVAILABLE.
        if (null == product || product.getWaSdkPayChannelList().isEmpty()) {
            callback.onError(WACallback.CODE_PAY_ITEM_UNAVAILABLE, "Product not found: " + productId, null, null);
            return;
        }
        List<WASdkPayChannel> channels = product.getWaSdkPayChannelList();
        // With several channels, WAPayDialog.payUI receives the request and the callback instead
        // of any PAY component.
        if (channels.size() > 1) {
            WAPayDialog.payUI(activity, productId, extInfo, callback);
            return;
        }
        // With exactly one channel, its name selects the PAY component from the factory.
        String channelName = channels.get(0).getChannelName();
        WAIPay payApi = (WAIPay) WAComponentFactory.createComponent(channelName, "PAY");
        // When the factory returns null for that name, the payment fails with
        // CODE_API_NOT_SUPPORTED.
        if (null == payApi) {
            callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Pay api not supported for " + channelName + " platform", null, null);
            return;
        }
        // The WINGA product id is passed as it is. The maps that QueryProductsTask sends to
        // channels go from each channel product id to this id.
        payApi.pay(activity, productId, extInfo, callback);
    }

    /** Answers the created order as a WAPayOrderResult. */
    public void createOrder(String channel, String productId, long payAmountMicros, String priceString,
                            String extInfo, String accessToken, WACallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", channel);
        params.put("productId", productId);
        params.put("payAmountMicros", payAmountMicros);
        params.put("priceString", priceString);
        // A null or empty extInfo is sent as "". priceString and accessToken are sent exactly as
        // given.
        params.put("extInfo", StringUtil.isEmpty(extInfo) ? "" : extInfo);
        params.put("accessToken", accessToken);
        // userId, serverId and gameUserId are added later, in the background, from WASdkProperties
        // as it stands when the task runs.
        new CreateOrderTask(params, callback).execute();
    }

    public void destroy() {
        // Only closes any open pay dialog. The singleton and the product cache are not touched.
        WAPayDialog.dismissPayDialog();
    }

    /**
     * Posts the parameters with appId, clientId and sdkVer, signed by the MD5 of appId, appKey,
     * clientId, sdkVer and then the values of signedKeys. The reply's JSON, or a JSON of code 400
     * when the request failed.
     */
    private static JSONObject post(String path, Map<String, Object> params, String... signedKeys) throws JSONException {
        WASdkProperties properties = WASdkProperties.getInstance();
        // The signature text is joined with no separators. For example, appId "a1", appKey "k",
        // clientId "c", sdkVer "v" and then userId "7" give "a1kcv7" before MD5 is applied.
        StringBuilder builder = new StringBuilder();
        builder.append(properties.getSdkAppId()).append(properties.getSdkAppKey())
                .append(properties.getClientId()).append(WASdkVersion.SDK_VER);
        for (String key : signedKeys) {
            // A key missing from params appends the text "null", so every signed key must be in
            // params before the call.
            builder.append(params.get(key));
        }
        // These fields are added after the signature text is built. The appKey itself is never
        // sent; it only goes into osign.
        params.put("appId", properties.getSdkAppId());
        params.put("clientId", properties.getClientId());
        params.put("sdkVer", WASdkVersion.SDK_VER);
        try {
            // This sits inside the try because getMD5Hex may throw NoSuchAlgorithmException, which
            // is caught below.
            params.put("osign", WAUtil.getMD5Hex(builder.toString()));
            HttpResult<String> result = HttpRequest.httpPostRequest(WASdkConstants.TAG,
                    properties.getSdkRequestBaseUrl() + path, params);
            LogUtil.d(WASdkConstants.TAG, path + " response data: " + result.getResponseData());
            // Only an HTTP 200 body is parsed, and the body's own code field then decides success.
            // Any other status becomes code 400 with that status in msg.
            if (200 == result.getResponseCode()) {
                return new JSONObject(result.getResponseData());
            }
            return new JSONObject().put("code", 400).put("msg", "Http request error: " + result.getResponseCode());
        } catch (IOException | NoSuchAlgorithmException | JSONException e) {
            LogUtil.e(WASdkConstants.TAG, path + " request error: " + LogUtil.getStackTrace(e));
            // Transport, hashing and parse errors all become code 400 with the exception text, so
            // callers only branch on the code.
            return new JSONObject().put("code", 400).put("msg", "Http request error: " + e);
        }
    }

    private static class QueryProductsTask extends AsyncTask<Void, Void, WAResult<List<WASdkProduct>>> {
        private final WACallback mmCallback;

        QueryProductsTask(WACallback callback) {
            mmCallback = callback;
        }

        @Override
        protected WAResult<List<WASdkProduct>> doInBackground(Void... voids) {
            WAResult<List<WASdkProduct>> result = new WAResult<>(400, "Query products error");
            try {
                JSONObject json = post("/v5/pay/products.do", new HashMap<String, Object>());
                // A reply without a code field reads as 0, which is handled as an error rather
                // than as success.
                result.setCode(json.optInt("code"));
                result.setMessage(json.optString("msg"));
                JSONArray data = json.optJSONArray("data");
                // A 200 reply without a data array also returns here. The data stays null, so
                // onPostExecute reports an error.
                if (200 != result.getCode() || null == data) {
                    return result;
                }
                List<WASdkProduct> products = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject product = data.getJSONObject(i);
                    List<WASdkPayChannel> channels = new ArrayList<>();
                    JSONArray channelArray = product.optJSONArray("channels");
                    // A product without a channels array still gets an empty list, and payProduct
                    // later reports it unavailable.
                    for (int j = 0; null != channelArray && j < channelArray.length(); j++) {
                        JSONObject channelJson = channelArray.getJSONObject(j);
                        WASdkPayChannel channel = new WASdkPayChannel();
                        channel.setChannelName(channelJson.optString("channel"));
                        channel.setPayMethod(channelJson.optInt("payMethod"));
                        channel.setLogoUrl(channelJson.optString("logoUrl"));
                        channel.setChannelProductId(channelJson.optString("channelProductId"));
                        channels.add(channel);
                    }
                    // Missing fields read as "" or 0 through the opt methods.
                    products.add(new WASdkProduct(product.optString("productId"), product.optString("productName"),
                            product.optString("description"), product.optLong("virtualCoinAmount"), channels));
                }
                result.setData(products);
            } catch (JSONException e) {
                LogUtil.e(WASdkConstants.TAG, "Query products, bad data: " + LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Query products, bad data: " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult<List<WASdkProduct>> result) {
            // On an error, the callback receives a WASkuResult that carries the same code and
            // message.
            if (200 != result.getCode() || null == result.getData()) {
                if (null != mmCallback) {
                    mmCallback.onError(result.getCode(), result.getMessage(),
                            new WASkuResult(result.getCode(), result.getMessage()), null);
                }
                return;
            }
            // The products are cached before channels or the caller are told, so a pay made from
            // the success callback finds the product.
            WASdkIab.getInstance().cacheProducts(result.getData());

            WASkuResult skuResult = new WASkuResult(200, result.getMessage());
            Map<String, Map<String, String>> skusByChannel = new HashMap<>();
            for (WASdkProduct product : result.getData()) {
                WASkuDetails details = new WASkuDetails();
                details.setSku(product.getProductId());
                details.setTitle(product.getProductName());
                details.setDescription(product.getDescription());
                details.setVirtualCoinAmount(product.getVirtualCoinAmount());
                skuResult.add(details);
                for (WASdkPayChannel channel : product.getWaSdkPayChannelList()) {
                    // A channel entry with no product id of its own adds no mapping.
                    if (StringUtil.isEmpty(channel.getChannelProductId())) {
                        continue;
                    }
                    if (!skusByChannel.containsKey(channel.getChannelName())) {
                        skusByChannel.put(channel.getChannelName(), new HashMap<String, String>());
                    }
                    // For example, product p1 sold as g.p1 on channel A and as p1 on channel B
                    // gives A: {g.p1 to p1} and B: {p1 to p1}. A channel product id that repeats
                    // keeps the last product.
                    skusByChannel.get(channel.getChannelName()).put(channel.getChannelProductId(), product.getProductId());
                }
            }
            // Each channel's PAY component learns its own product ids, as sku to WINGA product id.
            for (Map.Entry<String, Map<String, String>> channel : skusByChannel.entrySet()) {
                // A channel for which the factory returns no PAY component is skipped without an
                // error.
                WAIPay payApi = (WAIPay) WAComponentFactory.createComponent(channel.getKey(), "PAY");
                if (null != payApi) {
                    payApi.fetchProductInformationForIds(channel.getValue());
                }
            }
            if (null != mmCallback) {
                // skuResult lists every served product, including products that no channel maps.
                mmCallback.onSuccess(200, result.getMessage(), skuResult);
            }
        }
    }

    private static class CreateOrderTask extends AsyncTask<Void, Void, WAPayOrderResult> {
        private final Map<String, Object> mmParams;
        private final WACallback mmCallback;

        CreateOrderTask(Map<String, Object> params, WACallback callback) {
            mmParams = params;
            mmCallback = callback;
        }

        @Override
        protected WAPayOrderResult doInBackground(Void... voids) {
            WASdkProperties properties = WASdkProperties.getInstance();
            // These values are read when the task runs, not when createOrder is called.
            mmParams.put("userId", properties.getUserId());
            mmParams.put("serverId", properties.getServerId());
            mmParams.put("gameUserId", properties.getGameUserId());
            try {
                // The signed keys are userId, serverId, channel and productId, in that order. The
                // other order fields are sent unsigned.
                JSONObject json = post("/v4/pay/create_order.do", mmParams, "userId", "serverId", "channel", "productId");
                // The order fields are read even for an error code, and missing ones come out as
                // "" or 0.
                WAPayOrderResult result = new WAPayOrderResult(json.optInt("code"), json.optString("msg"));
                result.setOrderId(json.optString("orderId"));
                result.setProductId(json.optString("productId"));
                result.setExtInfo(json.optString("extInfo"));
                result.setDefaultCurrency(json.optString("defaultCurrency"));
                result.setDefaultAmountMicro(json.optLong("defaultAmountMicros"));
                result.setVirtualCoinAmount(json.optLong("virtualCoinAmount"));
                result.setVirtualCurrency(json.optString("virtualCurrency"));
                return result;
            } catch (JSONException e) {
                // Only reached if post itself throws JSONException. Network errors already come
                // back from post as code 400.
                return new WAPayOrderResult(400, "Create order error: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(WAPayOrderResult result) {
            if (null == mmCallback) {
                // Without a callback, the order is still created, but no one is told of it.
                return;
            }
            if (200 == result.getCode()) {
                mmCallback.onSuccess(200, result.getMessage(), result);
            } else {
                // Any code other than 200 is an error, and the full result is passed along so its
                // order fields are still available.
                mmCallback.onError(result.getCode(), result.getMessage(), result, null);
            }
        }
    }
}
