/*
 * Boots the SDK when the app process starts and hands each stage of the app's lifecycle on to
 * other code. Android calls attachBaseContext before onCreate, so the listener named in the
 * manifest is already loaded when onCreate runs. onCreate first loads the SDK properties, then
 * builds every component registered under the "CORE" module and passes app creation to it. The
 * optional listener is called last, and it also receives configuration changes and termination.
 */
package com.wa.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;

import java.util.Map;
import java.util.Set;

public class WAApplication extends Application {
    private static final String META_KEY_APP_LISTENER = "com.wa.sdk.APPLICATION_LISTENER";

    /**
     * Stays null if the manifest names no listener or the class cannot be loaded, which is why
     * every callback checks it first.
     */
    private WAIApplicationListener mAppListener = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // This runs before the lookup below because that lookup reads the same properties
        // singleton.
        WASdkProperties.getInstance().initialize(this);

        Map coreComponent = WASdkProperties.getInstance()
                .getComponentsByModule("CORE");
        // The keys of the raw map are component names; each is built under the "CORE" module, and
        // a null result from the factory is skipped.
        for (String component : (Set<String>) coreComponent.keySet()) {
            WAICore waCore = (WAICore) WAComponentFactory
                    .createComponent(component, "CORE");
            if (waCore != null) {
                waCore.onAppCreate(this);
            }
        }

        // The listener sees onCreate only after all core components have handled it.
        if (mAppListener != null) {
            mAppListener.onAppCreate(this);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loaded here, the first call with a context, so that the listener also gets this one.
        // The meta-data value must be a class name with a public no-arg constructor. If loading
        // fails, the stack trace is printed and the app runs with no listener.
        String appListener = WAUtil.getMataDataFromManifest(this, META_KEY_APP_LISTENER);
        if (!StringUtil.isEmpty(appListener)) {
            try {
                mAppListener = (WAIApplicationListener) Class.forName(appListener).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // This call runs whenever a listener was loaded, so the listener also receives the base
        // context.
        if (mAppListener != null) {
            mAppListener.onAppAttachBaseContext(this, base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mAppListener != null) {
            mAppListener.onAppConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mAppListener != null) {
            mAppListener.onAppTerminate(this);
        }
    }
}
