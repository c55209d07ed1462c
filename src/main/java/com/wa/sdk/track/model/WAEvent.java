/*
 * Describes one tracking event as a default name, value and parameter map, plus optional
 * per-channel overrides and per-channel on/off switches. Values are collected on the Builder, and
 * the constructor copies the builder's maps so the event keeps its own top-level maps. The getters
 * resolve a channel by looking up its override and falling back to the default, and track() hands
 * the event to WATrackProxy, which passes it to every tracking component.
 */
package com.wa.sdk.track.model;

import android.content.Context;

import com.wa.sdk.track.WATrackProxy;

import java.util.HashMap;
import java.util.Map;

public class WAEvent {

    private String defaultEventName;
    private float defaultValue = 0;
    private Map defaultEventValues = new HashMap();

    /**
     * Maps channel to Boolean; only disableChannel writes to it, so every stored value is false.
     */
    private Map channelSwitchMap = new HashMap();
    private Map eventNameMap = new HashMap();
    private Map valueMap = new HashMap();
    private Map eventValueMap = new HashMap();


    private WAEvent() {
        super();
    }

    protected WAEvent(Builder builder) {
        this.defaultEventName = builder.defaultEventName;
        this.defaultValue = builder.defaultValue;
        // putAll copies only the outer maps; the per-channel parameter maps inside eventValueMap
        // are the same objects the builder holds, so adding to a channel on the builder after
        // build() also changes this event.
        this.defaultEventValues.putAll(builder.defaultEventValues);

        this.channelSwitchMap.putAll(builder.channelSwitchMap);
        this.eventNameMap.putAll(builder.eventNameMap);
        this.valueMap.putAll(builder.valueMap);
        this.eventValueMap.putAll(builder.eventValueMap);
    }

    /**
     * Channels are enabled unless disabled: after disableChannel("X"), isChannelEnabled("X") is
     * false, while "Y" and null both give true.
     */
    public boolean isChannelEnabled(String channel) {
        if (channel != null && this.channelSwitchMap.containsKey(channel)) {
            return (boolean) this.channelSwitchMap.get(channel);
        }

        return true;
    }

    public String getDefaultEventName() {
        return defaultEventName;
    }

    public String getChannelEventName(String channel) {
        // containsKey decides, so a channel whose name was set to null returns null rather than
        // the default name.
        if (this.eventNameMap.containsKey(channel)) {
            return (String) this.eventNameMap.get(channel);
        }

        return this.defaultEventName;
    }

    public boolean isDefaultEventName(String channel) {
        return !this.eventNameMap.containsKey(channel);
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public float getChannelValue(String channel) {
        // setChannelValue stores a boxed Float, which the cast unboxes; for example,
        // setChannelValue("X", 2.5f) gives 2.5 for "X" and defaultValue for any other channel.
        if (this.valueMap.containsKey(channel)) {
            return (float) this.valueMap.get(channel);
        }
        return defaultValue;
    }

    public Map getDefaultEventValues() {
        // Returns the internal map itself, so changes made by the caller affect this event.
        return defaultEventValues;
    }

    public Map getChannelEventValues(String channel) {
        if (this.eventValueMap.containsKey(channel)) {
            return (Map) this.eventValueMap.get(channel);
        }

        // Unlike the name and value getters, there is no fallback to the default parameters; a
        // channel without its own map gets null.
        return null;
    }

    public void track(Context context) {
        WATrackProxy.trackEvent(context, this);
    }

    public static class Builder {

        String defaultEventName;
        float defaultValue = 0;
        Map defaultEventValues = new HashMap();

        Map channelSwitchMap = new HashMap();
        Map eventNameMap = new HashMap();
        Map valueMap = new HashMap();
        Map eventValueMap = new HashMap();

        public Builder setDefaultEventName(String defaultEventName) {
            this.defaultEventName = defaultEventName;
            return this;
        }

        public Builder setDefaultValue(float defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public Builder setDefaultEventValues(Map defaultEventValues) {
            // Merges into the existing defaults instead of replacing them; null or empty input
            // leaves them as they are.
            if (defaultEventValues != null && !defaultEventValues.isEmpty()) {
                this.defaultEventValues.putAll(defaultEventValues);
            }
            return this;
        }

        public Builder addDefaultEventValue(String key, Object value) {
            this.defaultEventValues.put(key, value);
            return this;
        }

        public Builder setChannelEventValues(String channel, Map values) {
            if (channel != null) {
                // values must not be null, since HashMap.putAll reads it; repeated calls for one
                // channel merge into the same map, with later keys winning.
                if (this.eventValueMap.containsKey(channel)) {
                    ((Map) this.eventValueMap.get(channel)).putAll(values);
                } else {
                    Map valueMap = new HashMap();
                    valueMap.putAll(values);
                    this.eventValueMap.put(channel, valueMap);
                }
            }
            return this;
        }

        public Builder addChannelEventValue(String channel, String key, Object value) {
            if (channel != null) {
                if (this.eventValueMap.containsKey(channel)) {
                    ((Map) this.eventValueMap.get(channel)).put(key, value);
                } else {
                    Map valueMap = new HashMap();
                    valueMap.put(key, value);
                    this.eventValueMap.put(channel, valueMap);
                }
            }
            return this;
        }

        public Builder setChannelEventName(String channel, String eventName) {
            if (channel != null) {
                this.eventNameMap.put(channel, eventName);
            }

            return this;
        }

        public Builder setChannelValue(String channel, float value) {
            if (channel != null) {
                this.valueMap.put(channel, value);
            }

            return this;
        }

        public Builder disableChannel(String channel) {
            if (channel != null) {
                this.channelSwitchMap.put(channel, false);
            }

            return this;
        }

        public WAEvent build() {
            return new WAEvent(this);
        }
    }
}
