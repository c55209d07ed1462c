/*
 * Describes one purchasable product: its SKU, title, description and virtual coin amount. It is
 * Parcelable: writeToParcel writes the four values in the order sku, title, description, amount.
 * The protected Parcel constructor, reached via CREATOR, reads them back in the same order.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WASkuDetails implements Parcelable {
    /**
     * 商品id
     */
    private String mSku;
    private String mTitle;
    private String mDescription;

    /**
     * Stored as a long and parcelled with writeLong and readLong, last in the layout.
     */
    private long mVirtualCoinAmount;

    public WASkuDetails() {
    }

    /**
     * Strings come first and the long last, matching writeToParcel; reading a field out of order
     * would corrupt every later one.
     */
    protected WASkuDetails(Parcel in) {
        mSku = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        mVirtualCoinAmount = in.readLong();
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String sku) {
        this.mSku = sku;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public long getVirtualCurrency() {
        return mVirtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.mVirtualCoinAmount = virtualCoinAmount;
    }

    @Override
    public String toString() {
        return "WASkuDetails{" +
                "mSku='" + mSku + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mVirtualCoinAmount='" + mVirtualCoinAmount + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSku);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeLong(mVirtualCoinAmount);
    }

    /**
     * Lets the framework create instances from a Parcel and allocate arrays of them.
     */
    public static final Creator<WASkuDetails> CREATOR = new Creator<WASkuDetails>() {
        @Override
        public WASkuDetails createFromParcel(Parcel in) {
            return new WASkuDetails(in);
        }

        @Override
        public WASkuDetails[] newArray(int size) {
            return new WASkuDetails[size];
        }
    };
}
