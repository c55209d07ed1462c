/*
 * Describes one level as a level number with an XP range bounded by minXp and maxXp, parceled as
 * three primitives. No check here keeps minXp at or below maxXp.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class WAPlayerLevel implements Parcelable {
    private int levelNumber;

    private long maxXp;

    private long minXp;

    /**
     * Reads levelNumber, then maxXp, then minXp, the order writeToParcel uses. Since both bounds
     * are longs, swapping those two reads would silently exchange min and max without any error.
     */
    WAPlayerLevel(Parcel in) {
        levelNumber = in.readInt();
        maxXp = in.readLong();
        minXp = in.readLong();
    }

    /**
     * Parcelable factory for unparceling single levels and allocating typed arrays.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public WAPlayerLevel createFromParcel(Parcel source) {
            return new WAPlayerLevel(source);
        }

        @Override
        public WAPlayerLevel[] newArray(int size) {
            return new WAPlayerLevel[size];
        }
    };

    public WAPlayerLevel(){

    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public long getMaxXp() {
        return maxXp;
    }

    public void setMaxXp(long maxXp) {
        this.maxXp = maxXp;
    }

    public long getMinXp() {
        return minXp;
    }

    public void setMinXp(long minXp) {
        this.minXp = minXp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(levelNumber);
        dest.writeLong(maxXp);
        dest.writeLong(minXp);
    }

    @Override
    public String toString() {
        return "WAPlayerLevel{" +
                "levelNumber=" + levelNumber +
                ", maxXp=" + maxXp +
                ", minXp=" + minXp +
                '}';
    }
}
