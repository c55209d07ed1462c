/*
 * Carries the data reported for one payment order: platform and platform order ids, user, game
 * user and server ids, default and local amounts in micros, virtual coin amount and currency,
 * order status and times, plus a free-form extras map. Fields start at defaults (empty strings,
 * "-1" for ids, purchaseTime at construction), so values the game leaves out still have something
 * set. toJSON and fromJSON convert the bean to and from a flat JSON object whose keys are the
 * names in the map BeanRefUtil.getFieldValueMap returns. Extras stay out of that JSON.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class WAPayReportBean {
    private String platform = "";
    private String platformOrderId = "";
    private String platformPayToken = "";
    /**
     * "-1" stands for an unknown user id; the parameterised constructor overwrites it with
     * whatever is passed, including null.
     */
    private String userId = "-1";
    private String gameUserId = "-1"; // game提供，没有可以传-1
    private String serverId = "-1"; // 如果game没有serverId传-1或者空字符

    // 默认货币金额
    private long defaultAmountMicros;
    /**
     * Has no default, so it stays null until setDefaultCurrency or fromJSON sets it; the
     * constructor leaves it untouched.
     */
    private String defaultCurrency;

    // 本地货币金额
    private long priceAmountMicros;

    // 订单id
    private String orderId = "";

    // 购买时间
    private long purchaseTime = System.currentTimeMillis();

    // 如果game没有duration传0
    private long duration = 0;


    /**
     * 订单状态, 取值见 {@link com.wa.sdk.pay.model.WAPayReportResult} 的 ORDER_STATUS_*
     */
    private int orderStatus;

    /**
     * game产品售价
     */
    private long virtualCoinAmount;

    /**
     * virtualCoin的货币类型
     */
    private String virtualCurrency;

    /**
     * Extras live only in memory. toJSON drops any Map-valued entry, so they are left out of the
     * JSON, though toString prints them.
     */
    private Map mExtras = new HashMap();

    public WAPayReportBean() {
    }

    /**
     * @param platform            支付平台
     * @param userId              玩家id
     * @param serverId            区服id
     * @param orderId             订单id
     * @param defaultAmountMicros 默认货币金额
     * @param priceAmountMicros   本地货币金额
     */
    public WAPayReportBean(String platform, String userId, String serverId, String orderId, long defaultAmountMicros, long priceAmountMicros,
                           long veCoinAmount, String veCurrency, int orderStatus) {
        // gameUserId, defaultCurrency, platformOrderId, platformPayToken, purchaseTime and
        // duration are not parameters and keep their field defaults.
        this.platform = platform;
        this.userId = userId;
        this.serverId = serverId;
        this.orderId = orderId;
        this.defaultAmountMicros = defaultAmountMicros;
        this.priceAmountMicros = priceAmountMicros;
        this.orderStatus = orderStatus;
        this.virtualCoinAmount = veCoinAmount;
        this.virtualCurrency = veCurrency;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getPlatformPayToken() {
        return platformPayToken;
    }

    public void setPlatformPayToken(String platformPayToken) {
        this.platformPayToken = platformPayToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    public void setDefaultAmountMicros(long defaultAmountMicros) {
        this.defaultAmountMicros = defaultAmountMicros;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public void putExtra(String key, Object value) {
        // Empty keys and null values are ignored silently, so getExtra can use null to mean
        // absent.
        if (StringUtil.isEmpty(key) || value == null)
            return;
        if (mExtras != null) {
            mExtras.put(key, value);
        }
    }

    /**
     * Returns null for an empty key or a key never stored. Since putExtra rejects null values, a
     * null result means the key is missing.
     */
    public Object getExtra(String key) {
        if (StringUtil.isEmpty(key))
            return null;
        if (mExtras != null && mExtras.containsKey(key)) {
            return mExtras.get(key);
        }
        return null;
    }

    public String toJSON() {
        // Each map entry becomes a JSON property with the same key. A property that cannot be
        // added is logged and skipped, so one bad value does not lose the rest.
        Map<String, Object> map = BeanRefUtil.getFieldValueMap(this);
        JSONObject jsonObject = new JSONObject();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            try {
                Object obj = map.get(key);
                // Map values, such as the extras map, are not written, which keeps the output a
                // flat object.
                if (!(obj instanceof Map)) {
                    jsonObject.put(key, obj);
                }
            } catch (JSONException e) {
                LogUtil.e("WA_INTERFACE_3.7.0.1", "Error to add field " + key + " to JSON string: " + LogUtil.getStackTrace(e));
            }
        }

        return jsonObject.toString();
    }

    public static WAPayReportBean fromJSON(String jsonStr) {
        // Starts from a fresh bean so that its field map supplies the set of keys to look up, and
        // fields keep their defaults if parsing fails.
        WAPayReportBean bean = new WAPayReportBean();
        Map<String, Object> map = BeanRefUtil.getFieldValueMap(bean);
        Set<String> keys = map.keySet();
        try {
            // If jsonStr is not valid JSON this throws before any field is written, so the bean is
            // returned with only its defaults after the error is logged.
            JSONObject jsonObject = new JSONObject(jsonStr);
            for (String key : keys) {
                // opt returns null for a key absent from the JSON. For example, a JSON without
                // serverId puts null in the map for that key instead of keeping "-1", and what
                // then lands in the field is up to setFieldValues.
                Object obj = jsonObject.opt(key);
                map.put(key, obj);
            }
            BeanRefUtil.setFieldValues(bean, map);
        } catch (JSONException e) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Parse from json error,JSON string: " + jsonStr + "\n" + LogUtil.getStackTrace(e));
        }

        return bean;
    }

    @Override
    public String toString() {
        return "WAPayReportBean{" +
                "platform='" + platform + '\'' +
                ", platformOrderId='" + platformOrderId + '\'' +
                ", platformPayToken='" + platformPayToken + '\'' +
                ", userId='" + userId + '\'' +
                ", gameUserId='" + gameUserId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", defaultAmountMicros=" + defaultAmountMicros +
                ", defaultCurrency='" + defaultCurrency + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", orderId='" + orderId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", duration=" + duration +
                ", orderStatus=" + orderStatus +
                ", virtualCoinAmount=" + virtualCoinAmount +
                ", virtualCurrency='" + virtualCurrency + '\'' +
                ", mExtras=" + mExtras +
                '}';
    }
}
