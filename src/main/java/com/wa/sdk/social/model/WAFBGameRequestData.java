/*
 * Carries one game request record as a Parcelable bean: id, message, creation time, action type,
 * sender and recipient users, a graph object, an application and a free-form data string.
 * writeToParcel and the Parcel constructor, which CREATOR calls, move the fields in the same
 * sequence. The nested WAUser, WAFBGraphObject and WAFBApplication values are written as
 * Parcelables inside the same parcel.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.user.model.WAUser;

public class WAFBGameRequestData implements Parcelable {
    private String id;
    private String message;
    /**
     * createdTime is kept as a plain string; no parsing or format check happens here.
     */
    private String createdTime;
    private String actionType;
    private WAUser from;
    private WAUser to;
    private WAFBGraphObject object;
    private WAFBApplication application;
    private String data;

    public WAFBGameRequestData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * only one side shifts every later read.
     */
    WAFBGameRequestData(Parcel in) {
        id = in.readString();
        message = in.readString();
        createdTime = in.readString();
        actionType = in.readString();
        // Each nested read passes that type's class loader so its CREATOR can be found; a null
        // written on the other side reads back as null.
        from = in.readParcelable(WAUser.class.getClassLoader());
        to = in.readParcelable(WAUser.class.getClassLoader());
        object = in.readParcelable(WAFBGraphObject.class.getClassLoader());
        application = in.readParcelable(WAFBApplication.class.getClassLoader());
        data = in.readString();
    }

    /**
     * Parcelable factory: createFromParcel delegates to the package-private Parcel constructor,
     * and newArray allocates typed arrays.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public WAFBGameRequestData createFromParcel(Parcel source) {
            return new WAFBGameRequestData(source);
        }

        @Override
        public WAFBGameRequestData[] newArray(int size) {
            return new WAFBGameRequestData[size];
        }
    };

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public WAUser getFrom() {
        return from;
    }

    public void setFrom(WAUser from) {
        this.from = from;
    }

    public WAUser getTo() {
        return to;
    }

    public void setTo(WAUser to) {
        this.to = to;
    }

    public WAFBGraphObject getObject() {
        return object;
    }

    public void setObject(WAFBGraphObject object) {
        this.object = object;
    }

    public WAFBApplication getApplication() {
        return application;
    }

    public void setApplication(WAFBApplication application) {
        this.application = application;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(message);
        dest.writeString(createdTime);
        dest.writeString(actionType);
        dest.writeParcelable(from, flags);
        dest.writeParcelable(to, flags);
        dest.writeParcelable(object, flags);
        dest.writeParcelable(application, flags);
        dest.writeString(data);
    }

    /**
     * Debug string; the nested users, object and application are rendered by their own toString.
     */
    @Override
    public String toString() {
        return "WAFBGameRequestData{" +
                "id='" + id + '\'' +
                ", message='" + message + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", actionType='" + actionType + '\'' +
                ", from=" + from +
                ", to=" + to +
                ", object=" + object  +
                ", application=" + application +
                ", data='" + data + '\'' +
                '}';
    }
}
