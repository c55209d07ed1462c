/*
 * Holds the result of config parsing: a version string, plus components grouped first by plaf and
 * then by module, kept in sorted maps.
 */
package com.wa.sdk.core;

import java.util.SortedMap;
import java.util.TreeMap;

final class WASdkConfig {

    private String version;
    private SortedMap supportedComponents = new TreeMap();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public SortedMap getSupportedComponents() {
        return supportedComponents;
    }

    public void setSupportedComponents(SortedMap supportedComponents) {
        this.supportedComponents = supportedComponents;
    }

    /**
     * A null component is ignored. Components that share a plaf share one inner map. For example,
     * (WINGA, CORE) and (WINGA, PAY) give one WINGA entry with CORE and PAY keys. A repeat of the
     * same plaf and module replaces the earlier component.
     */
    public void addComponent(WAComponent component) {
        if (component != null) {
            String plaf = component.getPlaf();
            if (supportedComponents.containsKey(plaf)) {
                SortedMap childMap = (SortedMap) supportedComponents.get(plaf);
                childMap.put(component.getModule(), component);
            } else {
                SortedMap childMap = new TreeMap();
                childMap.put(component.getModule(), component);
                supportedComponents.put(plaf, childMap);
            }
        }
    }

    @Override
    public String toString() {
        return "SdkConfig{" +
                "version='" + version + '\'' +
                ", supportedComponents=" + supportedComponents +
                '}';
    }
}
