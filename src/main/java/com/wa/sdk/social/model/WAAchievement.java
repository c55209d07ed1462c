/*
 * Holds one achievement's data as a mutable bean that Android's Parcel can carry between
 * components: identity, type and state codes, step progress, images, the owning player and an XP
 * value. writeToParcel writes the fields in a fixed sequence. The Parcel constructor, reached
 * through CREATOR, reads them back in exactly that sequence, so both sides must change together.
 * The nested player and image values travel as Parcelables inside the same parcel.
 */
package com.wa.sdk.social.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class WAAchievement implements Parcelable{
    /**
     * Type codes for the int type field; setType accepts any int, so these values are a convention
     * rather than a checked range.
     */
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    /**
     * State codes for the state field, likewise not enforced by setState.
     */
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    private String achievementId;
    private String name;
    private int type;
    private int state;
    /**
     * Progress is currentSteps out of totalSteps, while formattedCurrentSteps and
     * formattedTotalSteps carry display text for the same values; nothing here keeps the int and
     * string forms in agreement.
     */
    private int currentSteps;
    private String description;
    private String formattedCurrentSteps;
    private String formattedTotalSteps;
    private long lastUpdatedTimestamp;
    private WAPlayer player;
    private Uri revealedImageUri;
    private int totalSteps;
    private Uri unlockedImageUri;
    private long xpValue;

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel. Each read must match the write
     * at the same position; otherwise every later field reads bytes meant for another value and
     * comes back wrong, or the read fails.
     */
    WAAchievement(Parcel in) {
        achievementId = in.readString();
        name = in.readString();
        type = in.readInt();
        state = in.readInt();
        currentSteps = in.readInt();
        description = in.readString();
        formattedCurrentSteps = in.readString();
        formattedTotalSteps = in.readString();
        lastUpdatedTimestamp = in.readLong();
        // Passing WAPlayer's class loader lets the parcel find that type's CREATOR; a null player
        // written by writeParcelable reads back as null.
        player = in.readParcelable(WAPlayer.class.getClassLoader());
        revealedImageUri = in.readParcelable(Uri.class.getClassLoader());
        totalSteps = in.readInt();
        unlockedImageUri = in.readParcelable(Uri.class.getClassLoader());
        xpValue = in.readLong();
    }

    public WAAchievement() {
    }

    /**
     * Required by Parcelable: the framework calls createFromParcel to unparcel one achievement and
     * newArray to allocate typed arrays.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public WAAchievement createFromParcel(Parcel source) {
            return new WAAchievement(source);
        }

        @Override
        public WAAchievement[] newArray(int size) {
            return new WAAchievement[size];
        }
    };

    public String getAchievementId() {
        return achievementId;
    }

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public void setCurrentSteps(int currentSteps) {
        this.currentSteps = currentSteps;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFormattedCurrentSteps() {
        return formattedCurrentSteps;
    }

    public void setFormattedCurrentSteps(String formattedCurrentSteps) {
        this.formattedCurrentSteps = formattedCurrentSteps;
    }

    public String getFormattedTotalSteps() {
        return formattedTotalSteps;
    }

    public void setFormattedTotalSteps(String formattedTotalSteps) {
        this.formattedTotalSteps = formattedTotalSteps;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public WAPlayer getPlayer() {
        return player;
    }

    public void setPlayer(WAPlayer player) {
        this.player = player;
    }

    public Uri getRevealedImageUri() {
        return revealedImageUri;
    }

    public void setRevealedImageUri(Uri revealedImageUri) {
        this.revealedImageUri = revealedImageUri;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public Uri getUnlockedImageUri() {
        return unlockedImageUri;
    }

    public void setUnlockedImageUri(Uri unlockedImageUri) {
        this.unlockedImageUri = unlockedImageUri;
    }

    public long getXpValue() {
        return xpValue;
    }

    public void setXpValue(long xpValue) {
        this.xpValue = xpValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(achievementId);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeInt(currentSteps);
        dest.writeString(description);
        dest.writeString(formattedCurrentSteps);
        dest.writeString(formattedTotalSteps);
        dest.writeLong(lastUpdatedTimestamp);
        // flags are passed on so nested Parcelables are written in the same context as this
        // object.
        dest.writeParcelable(player,flags);
        dest.writeParcelable(revealedImageUri,flags);
        dest.writeInt(totalSteps);
        dest.writeParcelable(unlockedImageUri,flags);
        dest.writeLong(xpValue);
    }

    /**
     * Debug string with every field; player is rendered by its own toString.
     */
    @Override
    public String toString() {
        return "WAAchievement{" +
                "achievementId='" + achievementId + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", state=" + state +
                ", currentSteps=" + currentSteps +
                ", description='" + description + '\'' +
                ", formattedCurrentSteps='" + formattedCurrentSteps + '\'' +
                ", formattedTotalSteps='" + formattedTotalSteps + '\'' +
                ", lastUpdatedTimestamp=" + lastUpdatedTimestamp +
                ", player=" + player +
                ", revealedImageUri=" + revealedImageUri +
                ", totalSteps=" + totalSteps +
                ", unlockedImageUri=" + unlockedImageUri +
                ", xpValue=" + xpValue+
                '}';
    }
}
