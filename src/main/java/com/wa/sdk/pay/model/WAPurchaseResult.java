/*
 * Result of a purchase, extending WAResult with the order id, SKU, local price and currency, the
 * amount in the unified default currency, the game's virtual coin amount and currency, the
 * platform, the WA product id and extra info. Values are only stored through setters and read back
 * through getters; nothing is computed. As a Parcelable it can cross Android component boundaries.
 * writeToParcel writes the inherited code and message first, then the eleven own fields, and the
 * Parcel constructor, reached via CREATOR, reads them back in that same order.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

public class WAPurchaseResult extends WAResult implements Parcelable {
    private String mOrderId;
    /**
     * 用户购买的商品
     */
    private String mSku;
    /**
     * Currency code of the local price held in mPriceAmountMicros.
     */
    private String mPriceCurrencyCode;
    /**
     * Local price amount, stored as a long in micros and paired with mPriceCurrencyCode.
     */
    private long mPriceAmountMicros;

    /**
     * 统一的账户货币
     */
    private String mDefaultCurrency;
    /**
     * Amount paired with mDefaultCurrency, stored as a long in micros.
     */
    private long mDefaultAmountMicro;

    /**
     * 商品的价格 游戏的
     */
    private long mVirtualCoinAmount;
    private String mVirtualCurrency;

    private String mPlatform;
    private String mWAProductId;
    private String mExtInfo;

    /**
     * Restores the WAResult code and message through setCode and setMessage before the own fields,
     * mirroring writeToParcel. Parcel reads are positional, so any reorder or type change on one
     * side must be made on the other.
     */
    protected WAPurchaseResult(Parcel in) {
        setCode(in.readInt());
        setMessage(in.readString());
        mOrderId = in.readString();
        mSku = in.readString();
        mPriceCurrencyCode = in.readString();
        mPriceAmountMicros = in.readLong();
        mDefaultCurrency = in.readString();
        mDefaultAmountMicro = in.readLong();
        mVirtualCoinAmount = in.readLong();
        mVirtualCurrency = in.readString();
        mPlatform = in.readString();
        mWAProductId = in.readString();
        mExtInfo = in.readString();
    }

    /**
     * Framework hook used to rebuild a result from a Parcel and to allocate arrays of results.
     */
    public static final Creator<WAPurchaseResult> CREATOR = new Creator<WAPurchaseResult>() {
        @Override
        public WAPurchaseResult createFromParcel(Parcel in) {
            return new WAPurchaseResult(in);
        }

        @Override
        public WAPurchaseResult[] newArray(int size) {
            return new WAPurchaseResult[size];
        }
    };

    public WAPurchaseResult() {

    }

    /**
     * Builds a result that carries only a code and message, with all purchase fields left null or
     * 0.
     */
    public WAPurchaseResult(int code, String message) {
        super(code, message);
    }


    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getWAProductId() {
        return mWAProductId;
    }

    public void setWAProductId(String mWAProductId) {
        this.mWAProductId = mWAProductId;
    }

    public String getExtInfo() {
        return mExtInfo;
    }

    public void setExtInfo(String extInfo) {
        this.mExtInfo = extInfo;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String sku) {
        this.mSku = sku;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.mPriceCurrencyCode = priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.mPriceAmountMicros = priceAmountMicros;
    }

    public String getDefaultCurrency() {
        return mDefaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.mDefaultCurrency = defaultCurrency;
    }

    public long getDefaultAmountMicro() {
        return mDefaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.mDefaultAmountMicro = defaultAmountMicro;
    }

    public long getVirtualCoinAmount() {
        return mVirtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.mVirtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return mVirtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.mVirtualCurrency = virtualCurrency;
    }

    @Override
    public String toString() {
        return "WAPurchaseResult{" +
                ", mOrderId='" + mOrderId + '\'' +
                ", mSku='" + mSku + '\'' +
                ", mPriceCurrencyCode='" + mPriceCurrencyCode + '\'' +
                ", mPriceAmountMicros='" + mPriceAmountMicros + '\'' +
                ", mDefaultCurrency='" + mDefaultCurrency + '\'' +
                ", mDefaultAmountMicro=" + mDefaultAmountMicro +
                ", mVirtualCoinAmount=" + mVirtualCoinAmount +
                ", mVirtualCurrency='" + mVirtualCurrency + '\'' +
                "} " + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Code and message are written first because the Parcel constructor restores them first.
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(mOrderId);
        dest.writeString(mSku);
        dest.writeString(mPriceCurrencyCode);
        // Amounts go out as longs and must be read with readLong; reading one as an int would
        // shift every later field.
        dest.writeLong(mPriceAmountMicros);
        dest.writeString(mDefaultCurrency);
        dest.writeLong(mDefaultAmountMicro);
        dest.writeLong(mVirtualCoinAmount);
        dest.writeString(mVirtualCurrency);
        dest.writeString(mPlatform);
        dest.writeString(mWAProductId);
        dest.writeString(mExtInfo);
    }
}
