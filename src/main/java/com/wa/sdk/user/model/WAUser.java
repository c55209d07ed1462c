package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Define a model for user.
 */
public class WAUser implements Parcelable {

    /**
     * Raw Creator, so both methods return Object; unmarshalling goes through the private Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return new WAUser(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new WAUser[size];
        }
    };


    /**
     * Fields are package-private, so classes in this package can set them without the setters.
     */
    String id;
    String name;
    String picture;
    String platform;
    String ghwUserId;
    boolean isPlayedThisGame;
    boolean isFriend;
    String phone;
    //Whether this friend has been invited
    boolean isInvited;
    //Last invite time
    long lastInvitedTime;
    String group;


    public WAUser() {
    }

    /**
     * Only platform is set; strings stay null, flags false and lastInvitedTime 0.
     */
    public WAUser(String platform) {
        this.platform = platform;
    }

    /**
     * Reads in the same order writeToParcel writes. platform and ghwUserId are neither written nor
     * read, so they are null after a parcel round trip.
     */
    private WAUser(Parcel source) {
        id = source.readString();
        name = source.readString();
        picture = source.readString();
        // Booleans travel as ints; only 1 reads as true.
        isFriend = source.readInt() == 1;
        phone = source.readString();
        isInvited = source.readInt() == 1;
        // Must stay a long read to match writeLong, or every later field is misread.
        lastInvitedTime = source.readLong();
        isPlayedThisGame = source.readInt() == 1;
        group = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must mirror WAUser(Parcel): id, name, picture, isFriend, phone, isInvited,
     * lastInvitedTime, isPlayedThisGame, group.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(picture);
        dest.writeInt(isFriend ? 1 : 0);
        dest.writeString(phone);
        dest.writeInt(isInvited ? 1 : 0);
        dest.writeLong(lastInvitedTime);
        dest.writeInt(isPlayedThisGame ? 1 : 0);
        dest.writeString(group);
    }

    /**
     * Returns the user ID provided by related platforms.
     *
     * @return user ID
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the user ID provided by related platforms.
     *
     * @param id user ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the user name.
     *
     * @return user name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the user name.
     *
     * @param name user name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the user icon URL.
     *
     * @return url of user icon
     */
    public String getPicture() {
        return picture;
    }

    /**
     * Sets the user icon URL.
     *
     * @param picture url of user icon
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Returns the platform that is login or bound by the game user.
     *
     * @return A string representing platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Sets the platform that is login or bound by the game user.
     *
     * @param platform A string representing platform
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Returns the SDK user ID.
     *
     * @return user ID
     */
    public String getGhwUserId() {
        return ghwUserId;
    }

    /**
     * return this friend has been played this game
     * */
    public boolean isPlayedThisGame() {
        return isPlayedThisGame;
    }

    /**
     * Set this friend has been played this game
     * */
    public void setPlayedThisGame(boolean playedThisGame) {
        isPlayedThisGame = playedThisGame;
    }

    /**
     * Whether the two people are friends
     *
     * @return is friend
     */
    public boolean isFriend() {
        return isFriend;
    }

    /**
     * Set whether the two people are friends
     *
     * @param friend is friend
     */
    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    /**
     * Return your friend's phone number
     *
     * @return phone number
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Set your friend's phone number
     *
     * @param phone phone number
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Whether this friend has been invited
     *
     * @return is invited
     */
    public boolean isInvited() {
        return isInvited;
    }

    /**
     * Set whether this friend has been invited
     *
     * @param invited is invited
     */
    public void setInvited(boolean invited) {
        isInvited = invited;
    }

    /**
     * Last invited the time to this friend
     *
     * @return time
     */
    public long getLastInvitedTime() {
        return lastInvitedTime;
    }

    /**
     * Set the last time you invited this friend
     *
     * @param lastInvitedTime invite time
     */
    public void setLastInvitedTime(long lastInvitedTime) {
        this.lastInvitedTime = lastInvitedTime;
    }

    /**
     * Returns the user group
     *
     * @return people group
     */
    public String getGroup() {
        return group;
    }

    /**
     * Sets the user group
     *
     * @param group people group
     */
    public void setGroup(String group) {
        this.group = group;
    }

    public void setGhwUserId(String ghwUserId) {
        this.ghwUserId = ghwUserId;
    }

    @Override
    public String toString() {
        // Prints only the identity fields; phone, group, the friend and invite flags and
        // lastInvitedTime are left out.
        return "WAUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", picture='" + picture + '\'' +
                ", platform='" + platform + '\'' +
                ", ghwUserId='" + ghwUserId + '\'' +
                '}';
    }
}
