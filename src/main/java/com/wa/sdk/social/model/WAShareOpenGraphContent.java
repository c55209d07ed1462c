/*
 * Share content that pairs one Open Graph action with the name of the property to preview.
 * Builder.setAction does not keep the caller's action: it builds a new one from the action's type
 * and map. getAction rebuilds the action again on every read, while getFBAction returns the stored
 * instance. The constructor copies the builder's action and preview name after the common fields.
 */
package com.wa.sdk.social.model;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WAShareOpenGraphContent extends WAShareContent {
    private final WAShareOpenGraphAction action;
    private final String previewPropertyName;

    WAShareOpenGraphContent(WAShareOpenGraphContent.Builder builder) {
        super(builder);
        this.action = builder.action;
        this.previewPropertyName = builder.previewPropertyName;
    }

    /**
     * Returns a new action rebuilt from the stored type and map, so changes made through the
     * result do not reach this content. Returns null when no action has been set.
     */
    @Nullable
    public WAShareOpenGraphAction getAction() {
        if (action == null) {
            return null;
        }
        WAShareOpenGraphAction.Builder newActionBuilder = new WAShareOpenGraphAction.Builder();
        newActionBuilder.setActionType(action.getActionType());
        newActionBuilder.putAll(action.getMap());
        return newActionBuilder.build();
    }

    // Returns the stored action itself, without making a copy.
    public WAShareOpenGraphAction getFBAction() {
        return action;
    }

    @Nullable
    public String getPreviewPropertyName() {
        return previewPropertyName;
    }

    public static final class Builder extends WAShareContent.Builder {
        WAShareOpenGraphAction action;
        String previewPropertyName;

        public WAShareOpenGraphContent.Builder setAction(@Nullable WAShareOpenGraphAction action) {
            // A null action, or one whose map is null or empty, leaves any previously set action
            // unchanged rather than clearing it.
            if (action != null) {
                Map map = action.getMap();
                if ((map != null) && (!map.isEmpty())) {
                    // The new builder starts from the source action's type and then receives the
                    // map's entries.
                    WAShareOpenGraphAction.Builder newActionBuilder = new WAShareOpenGraphAction.Builder().setActionType(
                        action.getActionType());
                    // Each non-null value goes to the putter that matches its runtime type. Null
                    // values, and values of any other type such as a Float, pass through this loop
                    // without being put.
                    for (String key : (Set<String>) map.keySet()) {
                        Object value = map.get(key);
                        if (value == null) {
                            continue;
                        } else if (value instanceof Boolean) {
                            newActionBuilder.putBoolean(key, (Boolean) value);
                        } else if (value instanceof boolean[]) {
                            newActionBuilder.putBooleanArray(key, (boolean[]) value);
                        } else if (value instanceof Double) {
                            newActionBuilder.putDouble(key, (Double) value);
                        } else if (value instanceof double[]) {
                            newActionBuilder.putDoubleArray(key, (double[]) value);
                        } else if (value instanceof Integer) {
                            newActionBuilder.putInt(key, (Integer) value);
                        } else if (value instanceof int[]) {
                            newActionBuilder.putIntArray(key, (int[]) value);
                        } else if (value instanceof Long) {
                            newActionBuilder.putLong(key, (Long) value);
                        } else if (value instanceof long[]) {
                            newActionBuilder.putLongArray(key, (long[]) value);
                        } else if (value instanceof WAShareOpenGraphObject) {
                            newActionBuilder.putObject(key, (WAShareOpenGraphObject) value);
                        } else if (value instanceof WASharePhoto) {
                            newActionBuilder.putPhoto(key, (WASharePhoto) value);
                        } else if (value instanceof String) {
                            newActionBuilder.putString(key, (String) value);
                        } else if (value instanceof ArrayList) {
                            List arrayList = (ArrayList) value;
                            if (!arrayList.isEmpty()) {
                                if (arrayList.get(0) instanceof WAShareOpenGraphObject) {
                                    newActionBuilder.putObjectArrayList(key, (ArrayList) value);
                                } else if (arrayList.get(0) instanceof WASharePhoto) {
                                    newActionBuilder.putPhotoArrayList(key, (ArrayList) value);

                                } else if (arrayList.get(0) instanceof String) {
                                    newActionBuilder.putStringArrayList(key, (ArrayList) value);
                                }
                            }
                        }
                    }
                    // After the typed copies, putAll passes the whole map to the new builder
                    // again, including any entries the loop above skipped.
                    newActionBuilder.putAll(map);
                    // In this branch the stored action is a freshly built object, not the
                    // argument.
                    this.action = newActionBuilder.build();
                }
            }
            return this;
        }

        public WAShareOpenGraphContent.Builder setPreviewPropertyName(@Nullable String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        @Override
        public WAShareOpenGraphContent build() {
            return new WAShareOpenGraphContent(this);
        }
    }
}
