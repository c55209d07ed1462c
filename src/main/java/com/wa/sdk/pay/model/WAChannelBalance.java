/*
 * Holds one payment channel's balance figures (available balance, genBalance, accumulated top-up
 * total, first-top-up flag) plus the raw source string, with plain getters and setters. It is
 * Parcelable so it can travel in an Android Bundle or Intent. writeToParcel and the
 * package-private Parcel constructor, reached through CREATOR, must move the six fields in the
 * same order and with the same types. After a mismatch, every later field would be read from the
 * wrong bytes.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WAChannelBalance implements Parcelable {

    /**
     * 支付渠道
     */
    private String channel;

    /**
     * 可用余额
     */
    private int balance;

    /**
     * Third value in the parcel layout, written and read as an int between balance and saveAmount.
     */
    private int genBalance;

    /**
     * 累积充值到当前渠道的总额
     */
    private int saveAmount;

    /**
     * 是否首充
     */
    private int firstSave;


    /**
     * 原始数据
     */
    private String rawData;

    public WAChannelBalance() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: channel, balance, genBalance,
     * saveAmount, firstSave, rawData. A new field has to be added at the same position in both
     * methods.
     */
    WAChannelBalance(Parcel parcel) {
        channel = parcel.readString();
        balance = parcel.readInt();
        genBalance = parcel.readInt();
        saveAmount = parcel.readInt();
        firstSave = parcel.readInt();
        rawData = parcel.readString();
    }

    /**
     * Used by the Android framework to rebuild instances from a Parcel and to size typed arrays
     * for parcelled lists.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public WAChannelBalance createFromParcel(Parcel parcel) {
            return new WAChannelBalance(parcel);
        }

        @Override
        public WAChannelBalance[] newArray(int i) {
            return new WAChannelBalance[i];
        }
    };

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getGenBalance() {
        return genBalance;
    }

    public void setGenBalance(int genBalance) {
        this.genBalance = genBalance;
    }

    public int getSaveAmount() {
        return saveAmount;
    }

    public void setSaveAmount(int saveAmount) {
        this.saveAmount = saveAmount;
    }

    public int getFirstSave() {
        return firstSave;
    }

    public void setFirstSave(int firstSave) {
        this.firstSave = firstSave;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    @Override
    public String toString() {
        return "WAChannelBalance{" +
                "channel='" + channel + '\'' +
                ", balance=" + balance +
                ", genBalance=" + genBalance +
                ", saveAmount=" + saveAmount +
                ", firstSave=" + firstSave +
                ", rawData='" + rawData + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(channel);
        parcel.writeInt(balance);
        parcel.writeInt(genBalance);
        parcel.writeInt(saveAmount);
        parcel.writeInt(firstSave);
        parcel.writeString(rawData);
    }
}
