/*
 * Holds one crash report: three sorted string-to-string maps for device, app and SDK details, plus
 * a timestamp, exception text and extra info. Callers fill the maps one key at a time through the
 * add methods or replace a whole map through its setter. Single values are read back through the
 * keyed getters, which turn a missing or empty key into "". formatDeviceInfo renders the device
 * map as text lines and toString dumps every field.
 */
package com.wa.sdk.wa.core.model;

import com.wa.sdk.common.utils.StringUtil;

import java.util.SortedMap;
import java.util.TreeMap;

public class WACrashBean {
    /**
     * The three maps are TreeMaps, so iteration, formatDeviceInfo and toString list keys in
     * ascending String order; each starts empty rather than null.
     */
    private SortedMap<String, String> deviceInfo = new TreeMap<>();
    private SortedMap<String, String> appInfo = new TreeMap<>();
    private SortedMap<String, String> sdkInfo = new TreeMap<>();
    private long timestamp;
    /**
     * exception and extInfo start as "" and timestamp as 0 until their setters run.
     */
    private String exception = "";
    private String extInfo = "";

    public SortedMap<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Replaces the map that addDeviceInfo, getDeviceInfo(key) and formatDeviceInfo use; passing
     * null makes those methods throw NullPointerException.
     */
    public void setDeviceInfo(SortedMap<String, String> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public SortedMap<String, String> getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(SortedMap<String, String> appInfo) {
        this.appInfo = appInfo;
    }

    public SortedMap<String, String> getSdkInfo() {
        return sdkInfo;
    }

    public void setSdkInfo(SortedMap<String, String> sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * Keys that StringUtil.isEmpty rejects are dropped silently, and a repeated key overwrites the
     * earlier value.
     */
    public void addDeviceInfo(String key, String value) {
        if (StringUtil.isEmpty(key)) return;

        deviceInfo.put(key, value);
    }

    /**
     * Returns "" for a rejected or absent key, but a key stored with a null value returns null,
     * because containsKey is still true.
     */
    public String getDeviceInfo(String key) {
        if (StringUtil.isEmpty(key)) {
            return "";
        }

        if (deviceInfo.containsKey(key)) {
            return deviceInfo.get(key);
        }
        return "";
    }

    public void addAppInfo(String key, String value) {
        if (StringUtil.isEmpty(key)) return;

        appInfo.put(key, value);
    }

    public String getAppInfo(String key) {
        if (StringUtil.isEmpty(key)) {
            return "";
        }

        if (appInfo.containsKey(key)) {
            return appInfo.get(key);
        }
        return "";
    }

    public void addSdkInfo(String key, String value) {
        if (StringUtil.isEmpty(key)) return;

        sdkInfo.put(key, value);
    }

    public String getSdkInfo(String key) {
        if (StringUtil.isEmpty(key)) {
            return "";
        }

        if (sdkInfo.containsKey(key)) {
            return sdkInfo.get(key);
        }
        return "";
    }

    /**
     * Walks the keys in sorted order, so {"os":"14","model":"X"} becomes "model : X\nos : 14\n";
     * an empty map gives "".
     */
    public String formatDeviceInfo() {
        if (deviceInfo.isEmpty())
            return "";

        StringBuilder info = new StringBuilder();
        for (String key : deviceInfo.keySet()) {
            info.append(key).append(" : ").append(deviceInfo.get(key)).append("\n");
        }
        return info.toString();
    }

    @Override
    public String toString() {
        return "GhwCrashBean{" +
                "deviceInfo=" + deviceInfo +
                ", appInfo=" + appInfo +
                ", sdkInfo=" + sdkInfo +
                ", timestamp=" + timestamp +
                ", exception='" + exception + '\'' +
                ", extInfo='" + extInfo + '\'' +
                '}';
    }

}
