/*
 * Holds a player's current level, total experience, last level-up time, next level and a max-level
 * flag, and lets them be written into and restored from an Android Parcel. writeToParcel flattens
 * the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Callers that build an instance themselves use the no-argument
 * constructor and then fill it through the setters.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description : Player Info
 */
public final class WAPlayerLevelInfo implements Parcelable {
    
    private WAPlayerLevel currentLevel;
    private long currentXpTotal;
    private long lastLevelUpTimestamp;
    private WAPlayerLevel nextLevel;
    private boolean isMaxLevel;
    
    
    public WAPlayerLevelInfo() {
        super();
    }
    
    
    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so adding, removing or
     * reordering a field in one method but not the other shifts every later read onto the wrong
     * data. The WAPlayerLevel class loader is passed so the nested levels can be recreated, and a
     * level written as null comes back as null.
     */
    WAPlayerLevelInfo(Parcel in) {
        currentLevel = in.readParcelable(WAPlayerLevel.class.getClassLoader());
        currentXpTotal = in.readLong();
        lastLevelUpTimestamp = in.readLong();
        nextLevel = in.readParcelable(WAPlayerLevel.class.getClassLoader());
        // The flag travels as an int: 1 becomes true and any other value, such as 0, becomes
        // false.
        isMaxLevel = in.readInt() == 1 ? true : false;
    }
    
    
    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }
    
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(currentLevel, flags);
        dest.writeLong(currentXpTotal);
        dest.writeLong(lastLevelUpTimestamp);
        dest.writeParcelable(nextLevel, flags);
        dest.writeInt(isMaxLevel ? 1 : 0);
    }
    
    /**
     * The Android framework looks up this static field to rebuild instances; createFromParcel
     * hands the parcel to the package-private constructor above.
     */
    public static final Creator CREATOR = new Creator() {
        
        @Override
        public WAPlayerLevelInfo createFromParcel(Parcel source) {
            return new WAPlayerLevelInfo(source);
        }

        
        @Override
        public WAPlayerLevelInfo[] newArray(int size) {
            return new WAPlayerLevelInfo[size];
        }
    };

    
    /**
     * @return the currentLevel
     */
    public WAPlayerLevel getCurrentLevel() {
        return currentLevel;
    }

    
    /**
     * @param currentLevel the currentLevel to set
     */
    public void setCurrentLevel(WAPlayerLevel currentLevel) {
        this.currentLevel = currentLevel;
    }

    
    /**
     * @return the currentXpTotal
     */
    public long getCurrentXpTotal() {
        return currentXpTotal;
    }

    
    /**
     * @param currentXpTotal the currentXpTotal to set
     */
    public void setCurrentXpTotal(long currentXpTotal) {
        this.currentXpTotal = currentXpTotal;
    }

    
    /**
     * @return the lastLevelUpTimestamp
     */
    public long getLastLevelUpTimestamp() {
        return lastLevelUpTimestamp;
    }

    
    /**
     * @param lastLevelUpTimestamp the lastLevelUpTimestamp to set
     */
    public void setLastLevelUpTimestamp(long lastLevelUpTimestamp) {
        this.lastLevelUpTimestamp = lastLevelUpTimestamp;
    }

    
    /**
     * @return the nextLevel
     */
    public WAPlayerLevel getNextLevel() {
        return nextLevel;
    }

    
    /**
     * @param nextLevel the nextLevel to set
     */
    public void setNextLevel(WAPlayerLevel nextLevel) {
        this.nextLevel = nextLevel;
    }

    
    /**
     * @return the isMaxLevel
     */
    public boolean isMaxLevel() {
        return isMaxLevel;
    }

    
    /**
     * @param isMaxLevel the isMaxLevel to set
     */
    public void setMaxLevel(boolean isMaxLevel) {
        this.isMaxLevel = isMaxLevel;
    }


    @Override
    public String toString() {
        return "WAPlayerLevelInfo{" +
                "currentLevel=" + currentLevel +
                ", currentXpTotal=" + currentXpTotal +
                ", lastLevelUpTimestamp=" + lastLevelUpTimestamp +
                ", nextLevel=" + nextLevel +
                ", isMaxLevel=" + isMaxLevel +
                '}';
    }
}
