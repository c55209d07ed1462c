package com.wa.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The listener that manifest meta-data com.wa.sdk.APPLICATION_LISTENER names; WAApplication builds
 * it with its no-arg constructor and hands it the application's lifecycle.
 */
public interface WAIApplicationListener {

    void onAppCreate(Application application);

    void onAppAttachBaseContext(Application application, Context base);

    void onAppConfigurationChanged(Application application, Configuration newConfig);

    void onAppTerminate(Application application);
}
