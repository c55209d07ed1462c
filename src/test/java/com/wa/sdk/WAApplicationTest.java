/*
 * Checks that WAApplication finds a listener class through the com.wa.sdk.APPLICATION_LISTENER
 * meta-data key and forwards each lifecycle step to it in the order called. The key is written
 * into Robolectric's package info before the application is attached. The test hands over only the
 * class name, so the listener records into a static list that the test can read.
 */
package com.wa.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WAApplicationTest {

    /**
     * Shared by every Listener instance, since the test never holds the one that WAApplication
     * builds.
     */
    static final List<String> calls = new ArrayList<>();

    public static class Listener implements WAIApplicationListener {
        public void onAppCreate(Application application) { calls.add("create"); }
        public void onAppAttachBaseContext(Application application, Context base) { calls.add("attach"); }
        public void onAppConfigurationChanged(Application application, Configuration newConfig) { calls.add("configuration"); }
        public void onAppTerminate(Application application) { calls.add("terminate"); }
    }

    @Test
    public void theListenerThatTheMetaDataNamesGetsTheLifecycle() {
        Application context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("com.wa.sdk.APPLICATION_LISTENER", Listener.class.getName());
        WAApplication app = new WAApplication();
        app.attachBaseContext(context);
        app.onCreate();
        app.onConfigurationChanged(new Configuration());
        app.onTerminate();
        // The expected order is the order of the calls above, with attach first.
        assertEquals(List.of("attach", "create", "configuration", "terminate"), calls);
    }
}
