/*
 * Holds a login platform name and its logo URL and carries them through a Parcel. writeToParcel
 * writes platform and then logoUrl, and the private Parcel constructor reads them back in the same
 * order, so the two must change together.
 */
package com.wa.sdk.wa.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WASdkLoginType implements Parcelable {

	private String platform;
	private String logoUrl;

	public WASdkLoginType() {

	}

	public WASdkLoginType(String platform, String logoUrl) {
		this.platform = platform;
		this.logoUrl = logoUrl;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	@Override
	public String toString() {
		return "WASdkLoginType{" +
				"platform='" + platform + '\'' +
				", logoUrl='" + logoUrl + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(platform);
		dest.writeString(logoUrl);
	}

	/**
	 * Android uses this to rebuild instances through the private constructor; either field may be
	 * null, since writeString and readString accept null.
	 */
	public static Creator<WASdkLoginType> CREATOR = new Creator<WASdkLoginType>() {
		@Override
		public WASdkLoginType createFromParcel(Parcel source) {
			return new WASdkLoginType(source);
		}

		@Override
		public WASdkLoginType[] newArray(int size) {
			return new WASdkLoginType[size];
		}
	};

	private WASdkLoginType(Parcel in) {
		this.platform = in.readString();
		this.logoUrl = in.readString();
	}
}
