/*
 * Stores typed values under string keys. A subclass's Builder collects them, and build() hands the
 * Builder to this constructor, which copies the map so later puts on the Builder do not change a
 * built container. Reads go through getString, or through a fresh copy of the map from getMap.
 */
package com.wa.sdk.social.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The named values of an open graph action or object, as its Builder put them.
 */
public abstract class WAShareOpenGraphValueContainer {

    private final Map<String, Object> map;

    WAShareOpenGraphValueContainer(Builder builder) {
        // The copy is shallow: arrays and lists put in the Builder are shared, not cloned.
        map = new HashMap<>(builder.map);
    }

    public String getString(String key) {
        Object value = map.get(key);
        // Gives null for a missing key and for any non-String value. For example, after
        // putInt("n", 3) the value is an Integer, so getString("n") returns null.
        return value instanceof String ? (String) value : null;
    }

    public Map<String, Object> getMap() {
        // Changes to the returned map do not reach this container.
        return new HashMap<>(map);
    }

    public abstract static class Builder {

        private final Map<String, Object> map = new HashMap<>();

        /**
         * Every typed put ends here. A repeated key overwrites, so the last put wins, and
         * primitives are boxed (putBoolean stores a Boolean).
         */
        private Builder put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            return put(key, value);
        }

        public Builder putBooleanArray(String key, boolean[] value) {
            return put(key, value);
        }

        public Builder putDouble(String key, double value) {
            return put(key, value);
        }

        public Builder putDoubleArray(String key, double[] value) {
            return put(key, value);
        }

        public Builder putInt(String key, int value) {
            return put(key, value);
        }

        public Builder putIntArray(String key, int[] value) {
            return put(key, value);
        }

        public Builder putLong(String key, long value) {
            return put(key, value);
        }

        public Builder putLongArray(String key, long[] value) {
            return put(key, value);
        }

        public Builder putObject(String key, WAShareOpenGraphObject value) {
            return put(key, value);
        }

        public Builder putObjectArrayList(String key, ArrayList<WAShareOpenGraphObject> value) {
            return put(key, value);
        }

        public Builder putPhoto(String key, WASharePhoto value) {
            return put(key, value);
        }

        public Builder putPhotoArrayList(String key, ArrayList<WASharePhoto> value) {
            return put(key, value);
        }

        public Builder putString(String key, String value) {
            return put(key, value);
        }

        public Builder putStringArrayList(String key, ArrayList<String> value) {
            return put(key, value);
        }

        public Builder putAll(Map<String, Object> values) {
            // A null map is ignored; entries whose keys already exist replace the old values.
            if (values != null) {
                map.putAll(values);
            }
            return this;
        }

        public abstract WAShareOpenGraphValueContainer build();
    }
}
