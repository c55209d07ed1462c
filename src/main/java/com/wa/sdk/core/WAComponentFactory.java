package com.wa.sdk.core;

import com.wa.sdk.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the class that the SDK config names for a platform and module. Each class is built once
 * and the same instance is handed out after that.
 */
public final class WAComponentFactory {

    private static final Map<String, Object> mComponents = new HashMap<>();

    /**
     * Returns null when no class is named for plaf and module, or the named class can't be built.
     */
    public static synchronized Object createComponent(String plaf, String module) {
        WAComponent component = WASdkProperties.getInstance().getComponent(plaf, module);
        if (component == null || component.getValue() == null) {
            return null;
        }
        String key = plaf + "/" + module;
        Object instance = mComponents.get(key);
        if (instance == null) {
            try {
                instance = Class.forName(component.getValue()).getDeclaredConstructor().newInstance();
                mComponents.put(key, instance);
            } catch (Exception | LinkageError e) {
                LogUtil.e("WA_INTERFACE_3.7.0.1", "Component " + component + " can't be created: " + e);
            }
        }
        return instance;
    }
}
