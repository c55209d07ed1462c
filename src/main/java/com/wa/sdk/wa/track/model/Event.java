/*
 * Holds one event's data. The identity and name are fixed at construction, the time is taken when
 * the object is built, the optional context ids are set afterwards, and userDefine is a free map
 * of values. post hands the event to its Sender. toString renders the JSON, where unset ids are
 * left out but userDefine always appears, as {} when nothing was added.
 */
package com.wa.sdk.wa.track.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.track.Sender;
import com.wa.sdk.wa.track.exception.ConnectionException;
import com.wa.sdk.wa.track.exception.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One tracking event as the back end takes it; toString() is its JSON body. Serializable, so that
 * an event that could not be sent waits in the disk cache.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String appId;
    private final String deviceId;
    /**
     * Serialized along with the event, so the Sender must itself be Serializable for the event to
     * reach the disk cache.
     */
    private final Sender sender;
    private final String event;
    private final float value;
    /**
     * Taken at construction and kept through serialization, so a cached event carries the time it
     * was created, not the time it is finally sent.
     */
    private final long eventTime = System.currentTimeMillis();
    private String fingerId;
    private String sessionId;
    private String appSessionId;
    private String userId;
    private String gameUserId;
    private String serverId;
    private String eventOrder;
    private String publishChannel;
    /**
     * Its values are serialized with the event and put into the JSON, so they need to be
     * Serializable and of a type JSONObject accepts.
     */
    private final HashMap<String, Object> userDefine = new HashMap<>();

    public Event(String appId, String deviceId, Sender sender, String event, float value) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.sender = sender;
        this.event = event;
        this.value = value;
    }

    public String getEvent() {
        return event;
    }

    public void setFingerId(String fingerId) {
        this.fingerId = fingerId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAppSessionId(String appSessionId) {
        this.appSessionId = appSessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setEventOrder(String eventOrder) {
        this.eventOrder = eventOrder;
    }

    public void setPublishChannel(String publishChannel) {
        this.publishChannel = publishChannel;
    }

    /**
     * Adds the values to the event's own; a later value under the same key wins.
     */
    public void addUserDefine(Map<String, Object> values) {
        // A null map is ignored.
        if (values != null) {
            userDefine.putAll(values);
        }
    }

    /**
     * Sending is left to the Sender given at construction; its exceptions pass straight to the
     * caller.
     */
    public WAResult post() throws ConnectionException, TimeoutException {
        return sender.post(this);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("deviceId", deviceId);
            json.put("event", event);
            // Widened because JSONObject has no float overload; the widening shows the float's
            // binary value, e.g. 0.1f is written as 0.10000000149011612.
            json.put("value", (double) value);
            json.put("eventTime", eventTime);
            // putOpt skips a null value, so an unset id is absent from the JSON rather than
            // written as null.
            json.putOpt("fingerId", fingerId);
            json.putOpt("sessionId", sessionId);
            json.putOpt("appSessionId", appSessionId);
            json.putOpt("userId", userId);
            json.putOpt("gameUserId", gameUserId);
            json.putOpt("serverId", serverId);
            json.putOpt("eventOrder", eventOrder);
            json.putOpt("publishChannel", publishChannel);
            JSONObject values = new JSONObject();
            for (Map.Entry<String, Object> entry : userDefine.entrySet()) {
                // A null key or a NaN or infinite number here makes put throw.
                values.put(entry.getKey(), entry.getValue());
            }
            json.put("userDefine", values);
        } catch (JSONException e) {
            // toString cannot throw a checked exception, so a failed put surfaces as an unchecked
            // one.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
