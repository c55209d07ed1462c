/*
 * Describes a player profile as a final Parcelable bean: ids and names, level info, image Uris
 * with string URL counterparts, timestamps, image presence flags and a platform string.
 * writeToParcel sets the parcel layout. The private Parcel constructor, reached only through
 * CREATOR, reads that layout back in the same order. The deprecated URL strings still travel in
 * the parcel next to their Uri versions, and the two booleans are carried as ints.
 */
package com.wa.sdk.social.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class WAPlayer implements Parcelable {
    /**
     * Level details are kept in WAPlayerLevelInfo and parceled as a nested Parcelable.
     */
    private WAPlayerLevelInfo levelInfo;
    private Uri bannerImageLandScapeUri;
    private Uri bannerImagePortraitUri;
    private Uri iconImageUri;
    private Uri hiResImageUri;
    /**
     * platform is the only field a constructor can set; every other field starts as null, zero or
     * false until a setter runs.
     */
    private String platform;

    private String playerId;
    private String displayName;
    /**
     * The deprecated URL fields hold string forms of the images next to the Uri fields above; no
     * setter updates the other form, so the two can differ.
     */
    @Deprecated
    private String bannerImageLandScapeUrl;
    @Deprecated
    private String bannerImagePortraitUrl;
    @Deprecated
    private String iconImageUrl;
    @Deprecated
    private String hiResImageUrl;
    @Deprecated
    private String title;
    private String name;
    /**
     * Timestamps are raw longs; this class does no unit conversion.
     */
    private long lastPlayedWithTimestamp;
    private long retrievedTimestamp;
    private boolean hasHiResImage;
    private boolean hasIconImage;

    /**
     * Private, so unparceling goes only through CREATOR. It reads playerId, displayName, name,
     * title and levelInfo, then each image as its Uri followed by its URL string, then the two
     * timestamps, the two flags and platform, matching writeToParcel.
     */
    private WAPlayer(Parcel in){
        playerId = in.readString();
        displayName = in.readString();
        name = in.readString();
        title = in.readString();
        // Each nested read passes its own type's class loader so the parcel can locate that
        // CREATOR; values written as null read back as null.
        levelInfo = in.readParcelable(WAPlayerLevelInfo.class.getClassLoader());
        bannerImageLandScapeUri = in.readParcelable(Uri.class.getClassLoader());
        bannerImageLandScapeUrl = in.readString();
        bannerImagePortraitUri = in.readParcelable(Uri.class.getClassLoader());
        bannerImagePortraitUrl = in.readString();
        hiResImageUri = in.readParcelable(Uri.class.getClassLoader());
        hiResImageUrl = in.readString();
        iconImageUri = in.readParcelable(Uri.class.getClassLoader());
        iconImageUrl = in.readString();
        lastPlayedWithTimestamp = in.readLong();
        retrievedTimestamp = in.readLong();
        // Any int other than 1 reads as false; writeToParcel only writes 0 or 1 here.
        hasHiResImage = in.readInt()==1;
        hasIconImage = in.readInt()==1;
        platform = in.readString();
    }

    /**
     * Leaves platform null; the String overload tags the player with a platform at construction.
     */
    public WAPlayer(){

    }

    public WAPlayer(String platform){
        this.platform = platform;
    }

    /**
     * Parcelable factory, used by the framework and by readParcelable in containing classes such
     * as WAAchievement.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public WAPlayer createFromParcel(Parcel source) {
            return new WAPlayer(source);
        }

        @Override
        public WAPlayer[] newArray(int size) {
            return new WAPlayer[size];
        }
    };

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public WAPlayerLevelInfo getLevelInfo() {
        return levelInfo;
    }

    public void setLevelInfo(WAPlayerLevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    public Uri getBannerImageLandScapeUri() {
        return bannerImageLandScapeUri;
    }

    public void setBannerImageLandScapeUri(Uri bannerImageLandScapeUri) {
        this.bannerImageLandScapeUri = bannerImageLandScapeUri;
    }

    @Deprecated
    public String getBannerImageLandScapeUrl() {
        return bannerImageLandScapeUrl;
    }

    @Deprecated
    public void setBannerImageLandScapeUrl(String bannerImageLandScapeUrl) {
        this.bannerImageLandScapeUrl = bannerImageLandScapeUrl;
    }

    public Uri getBannerImagePortraitUri() {
        return bannerImagePortraitUri;
    }

    public void setBannerImagePortraitUri(Uri bannerImagePortraitUri) {
        this.bannerImagePortraitUri = bannerImagePortraitUri;
    }

    @Deprecated
    public String getBannerImagePortraitUrl() {
        return bannerImagePortraitUrl;
    }

    @Deprecated
    public void setBannerImagePortraitUrl(String bannerImagePortraitUrl) {
        this.bannerImagePortraitUrl = bannerImagePortraitUrl;
    }

    public Uri getHiResImageUri() {
        return hiResImageUri;
    }

    public void setHiResImageUri(Uri hiResImageUri) {
        this.hiResImageUri = hiResImageUri;
    }

    @Deprecated
    public String getHiResImageUrl() {
        return hiResImageUrl;
    }

    @Deprecated
    public void setHiResImageUrl(String hiResImageUrl) {
        this.hiResImageUrl = hiResImageUrl;
    }

    public Uri getIconImageUri() {
        return iconImageUri;
    }

    public void setIconImageUri(Uri iconImageUri) {
        this.iconImageUri = iconImageUri;
    }

    @Deprecated
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    @Deprecated
    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public long getLastPlayedWithTimestamp() {
        return lastPlayedWithTimestamp;
    }

    public void setLastPlayedWithTimestamp(long lastPlayedWithTimestamp) {
        this.lastPlayedWithTimestamp = lastPlayedWithTimestamp;
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    public void setRetrievedTimestamp(long retrievedTimestamp) {
        this.retrievedTimestamp = retrievedTimestamp;
    }

    /**
     * Bean-style getter for hasHiResImage; nothing ties this flag to whether hiResImageUri is set.
     */
    public boolean isHasHiResImage() {
        return hasHiResImage;
    }

    public void setHasHiResImage(boolean hasHiResImage) {
        this.hasHiResImage = hasHiResImage;
    }

    public boolean isHasIconImage() {
        return hasIconImage;
    }

    public void setHasIconImage(boolean hasIconImage) {
        this.hasIconImage = hasIconImage;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(playerId);
        dest.writeString(displayName);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeParcelable(levelInfo,flags);
        dest.writeParcelable(bannerImageLandScapeUri,flags);
        dest.writeString(bannerImageLandScapeUrl);
        dest.writeParcelable(bannerImagePortraitUri,flags);
        dest.writeString(bannerImagePortraitUrl);
        dest.writeParcelable(hiResImageUri,flags);
        dest.writeString(hiResImageUrl);
        dest.writeParcelable(iconImageUri,flags);
        dest.writeString(iconImageUrl);
        dest.writeLong(lastPlayedWithTimestamp);
        dest.writeLong(retrievedTimestamp);
        // The booleans are encoded as 1 or 0 because the constructor decodes them with
        // readInt()==1.
        dest.writeInt(hasHiResImage?1:0);
        dest.writeInt(hasIconImage?1:0);
        dest.writeString(platform);
    }

    /**
     * Debug string covering every field, the deprecated ones included.
     */
    @Override
    public String toString() {
        return "WAPlayer{" +
                "playerId='" + playerId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", levelInfo=" + levelInfo +
                ", bannerImageLandScapeUri=" + bannerImageLandScapeUri +
                ", bannerImageLandScapeUrl='" + bannerImageLandScapeUrl + '\'' +
                ", bannerImagePortraitUri=" + bannerImagePortraitUri +
                ", bannerImagePortraitUrl='" + bannerImagePortraitUrl + '\'' +
                ", hiResImageUri=" + hiResImageUri +
                ", hiResImageUrl='" + hiResImageUrl + '\'' +
                ", iconImageUri=" + iconImageUri +
                ", iconImageUrl='" + iconImageUrl + '\'' +
                ", lastPlayedWithTimestamp=" + lastPlayedWithTimestamp +
                ", retrievedTimestamp=" + retrievedTimestamp +
                ", hasHiResImage=" + hasHiResImage +
                ", hasIconImage=" + hasIconImage +
                ", platform='" + platform + '\'' +
                '}';
    }
}
