package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

/**
 * Define model fields that respond to login information.
 */

public final class WALoginResult extends WAResult implements Parcelable {

    /**
     * Parcelable requires this static CREATOR; it rebuilds instances through the package-private
     * Parcel constructor.
     */
    public static final Creator CREATOR = new WALoginResultCreator();
    /**
     * User ID.
     */
    private String userId;

    /**
     * User token.
     */
    private String token;

    /**
     * Platform user ID.
     */
    private String platformUserId;

    /**
     * Platform user token.
     */
    private String platformToken;

    /**
     * The platform to login.
     */
    private String platform;

    /**
     * Mobile flag, true for binding mobile.
     */
    private boolean isBindMobile;

    /**
     * First login flag.
     */
    private boolean isFirstLogin;

    /**
     * User status.
     */
    private int userStatus = 1;

    /**
     * Login rna value.
     */
    private int loginRna = 0;

    /**
     * Payment rna value.
     */
    private int paymentRna = 0;

    /**
     * The user flag.
     */
    private String userFlag;

    /**
     * Whether the user is bound.
     * */
    private boolean isBindUser;

    /**
     * Leaves userStatus at 1, both rna values at 0 and every flag false.
     */
    public WALoginResult() {

    }
    
    /**
     * Fields must be read in exactly the order writeToParcel writes them. Adding or moving a field
     * on one side only shifts every later read onto the wrong value.
     */
    WALoginResult(Parcel parcel) {
    	// The WAResult code and message come first, matching the first two writes.
    	this.setCode(parcel.readInt());
    	this.setMessage(parcel.readString());
    	this.userId = parcel.readString();
    	this.token = parcel.readString();
    	this.platformUserId = parcel.readString();
    	this.platformToken = parcel.readString();
    	this.platform = parcel.readString();
    	// Booleans travel as ints; only 1 reads as true, so any other value gives false.
    	this.isBindMobile = parcel.readInt() == 1;
        this.isFirstLogin = parcel.readInt() == 1;
        // Overwrites the default of 1 with whatever was parcelled.
        this.userStatus  = parcel.readInt();
        this.loginRna = parcel.readInt();
        this.paymentRna = parcel.readInt();
        this.userFlag = parcel.readString();
        this.isBindUser = parcel.readInt() == 1;
    }

    /**
     * Constructs a new login result.
     *
     * @param userId the user ID
     * @param token the user token
     * @param platformUserId the platform user ID
     * @param platformToken the platform user token
     * @param platform the user login platform
     */
    public WALoginResult(String userId, String token, String platformUserId, String platformToken, String platform) {
        // Flags stay false, userStatus stays 1 and both rna values stay 0.
        this.userId = userId;
        this.token = token;
        this.platformUserId = platformUserId;
        this.platformToken = platformToken;
        this.platform = platform;
    }

    /**
     * Returns the user ID.
     *
     * @return the user ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the user ID.
     *
     * @param userId the user ID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the user string token.
     *
     * @return a string token
     */
    public String getToken() {
        return token;
    }

    /**
     * Sets the user token.
     *
     * @param token a string token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the platform user ID.
     *
     * @return a string of platform user ID
     */
    public String getPlatformUserId() {
        return platformUserId;
    }

    /**
     * Sets the platform user ID.
     *
     * @param platformUserId a string of platform use ID
     */
    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    /**
     * Returns the platform user token.
     *
     * @return a platform user token
     */
    public String getPlatformToken() {
        return platformToken;
    }

    /**
     * Sets the platform user token.
     *
     * @param platformToken a string platform user token
     */
    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    /**
     * Returns the platform to login.
     *
     * @return the string platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Returns the first login flag.
     *
     * @return true for first login.
     */
    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    /**
     * Sets the first login flag.
     *
     * @param isFirstLogin true for first login.
     */
    public void setFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    /**
     * Sets the login platform.
     *
     * @param platform a string of login platform
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Returns that the user whether binding the mobile.
     *
     * @return true for binding the mobile.
     */
    public boolean isBindMobile() {
        return isBindMobile;
    }

    /**
     * Sets the flag of binding the mobile by the user.
     *
     * @param isBindMobile true for binding the mobile
     */
    public void setBindMobile(boolean isBindMobile) {
        this.isBindMobile = isBindMobile;
    }

    /**
     * Returns the user status.
     *
     * @return a value representing user status.
     */
    public int getUserStatus() {
        return userStatus;
    }

    /**
     * Sets the user status.
     *
     * @param userStatus a value representing user status.
     */
    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * Returns the value of login rna.
     *
     * @return the login rna value
     */
    public int getLoginRna() {
        return loginRna;
    }

    /**
     * Sets login rna.
     *
     * @param loginRna the login rna value
     */
    public void setLoginRna(int loginRna) {
        this.loginRna = loginRna;
    }

    /**
     * Returns the value of payment rna.
     *
     * @return the payment rna value
     */
    public int getPaymentRna() {
        return paymentRna;
    }

    /**
     * Sets payment rna.
     *
     * @param paymentRna the payment rna value
     */
    public void setPaymentRna(int paymentRna) {
        this.paymentRna = paymentRna;
    }

    /**
     * Returns the user flag.
     *
     * @return user flag
     */
    public String getUserFlag() {
        return userFlag;
    }

    /**
     * Sets the user flag.
     *
     * @param userFlag user flag
     */
    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    /**
     * Returns whether the user is bound.
     *
     * @return true if the user is bound
     */
    public boolean isBindUser() {
        return isBindUser;
    }

    /**
     * Sets whether the user is bound.
     *
     * @param bindUser true if the user is bound
     */
    public void setBindUser(boolean bindUser) {
        isBindUser = bindUser;
    }

    @Override
    public String toString() {
        // The output contains token and platformToken as plain text, followed by the WAResult
        // text.
        return "WALoginResult{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                ", platformToken='" + platformToken + '\'' +
                ", platform='" + platform + '\'' +
                ", isBindMobile=" + isBindMobile +
                ", isFirstLogin=" + isFirstLogin +
                ", userStatus=" + userStatus +
                ", loginRna=" + loginRna +
                ", paymentRna=" + paymentRna +
                ", userFlag=" + userFlag +
                ", bindUser=" + isBindUser +
                "} " + super.toString();
    }

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Write order must match WALoginResult(Parcel) field for field; code and message go first.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.getCode());
		dest.writeString(this.getMessage());
		dest.writeString(userId);
		dest.writeString(token);
		dest.writeString(platformUserId);
		dest.writeString(platformToken);
		dest.writeString(platform);
		// Written as 1 or 0 because the reader compares against 1.
		dest.writeInt(isBindMobile ? 1 : 0);
		dest.writeInt(isFirstLogin ? 1 : 0);
		dest.writeInt(userStatus);
		dest.writeInt(loginRna);
		dest.writeInt(paymentRna);
		// userFlag sits between paymentRna and isBindUser on both sides; moving it breaks the last
		// read.
		dest.writeString(userFlag);
		dest.writeInt(isBindUser ? 1 : 0);
	}
}
