/*
 * Carries the result of a user-center call across Android component boundaries as a Parcelable. It
 * holds a code and message inherited from WAResult plus user-center info, user name and password
 * strings. The Parcel constructor reads the fields in exactly the order writeToParcel writes them
 * (code, message, info, user name, password), so the two must change together. toString masks the
 * password.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

public class WAUserCenterResult extends WAResult implements Parcelable {

    /**
     * Android calls this to rebuild instances from a Parcel; it hands each Parcel to the protected
     * Parcel constructor and allocates typed arrays for batches.
     */
    public static final Creator<WAUserCenterResult> CREATOR = new Creator<WAUserCenterResult>() {
        @Override
        public WAUserCenterResult createFromParcel(Parcel source) {
            return new WAUserCenterResult(source);
        }

        @Override
        public WAUserCenterResult[] newArray(int size) {
            return new WAUserCenterResult[size];
        }
    };

    private String userCenterInfo;
    private String userName;
    private String password;

    public WAUserCenterResult() {
    }

    public WAUserCenterResult(int code, String msg) {
        super(code, msg);
    }

    /**
     * Code and message are left at whatever WAResult's no-argument constructor sets, since super()
     * is called implicitly.
     */
    public WAUserCenterResult(String userCenterInfo, String userName, String password) {
        this.userCenterInfo = userCenterInfo;
        this.userName = userName;
        this.password = password;
    }

    public String getUserCenterInfo() {
        return userCenterInfo;
    }

    public void setUserCenterInfo(String userCenterInfo) {
        this.userCenterInfo = userCenterInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Must mirror writeToParcel field for field; swapping two reads would silently put, for
     * example, the user name into the info field, because every field after the code is a String.
     */
    protected WAUserCenterResult(Parcel in) {
        setCode(in.readInt());
        setMessage(in.readString());
        setUserCenterInfo(in.readString());
        setUserName(in.readString());
        setPassword(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(getUserCenterInfo());
        dest.writeString(getUserName());
        dest.writeString(getPassword());
    }

    @Override
    public String toString() {
        // A set password prints as ****** and an unset one as null, so the real value never
        // reaches logs through this method.
        return "WAUserCenterResult:" +
                "{userCenterInfo='" + userCenterInfo + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + (password == null ? null : "******") + '\'' +
                "} " + super.toString();
    }
}
