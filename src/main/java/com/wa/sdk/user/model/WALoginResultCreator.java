/*
 * Rebuilds WALoginResult objects from a Parcel through its package-private Parcel constructor, and
 * allocates typed result arrays.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

final class WALoginResultCreator implements Parcelable.Creator {

	@Override
	public WALoginResult createFromParcel(Parcel source) {
		return new WALoginResult(source);
	}

	@Override
	public WALoginResult[] newArray(int size) {
		return new WALoginResult[size];
	}

    
}
