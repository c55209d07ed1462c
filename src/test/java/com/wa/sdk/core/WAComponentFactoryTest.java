/*
 * Tests the component factory and the properties singleton under Robolectric. configure parses an
 * inline XML config with WASdkConfigParser and merges its components, by reflection, into the
 * private map of the WASdkProperties singleton, so one test can add entries without a config file.
 * The second test first checks the singleton as the app set it up. It then drops the singleton and
 * removes the app key from the meta-data, and checks that initialize fails naming that key and
 * leaves the new instance uninitialized.
 */
package com.wa.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.SortedMap;

@RunWith(RobolectricTestRunner.class)
public class WAComponentFactoryTest {

    public static class Built {
        static int count;

        public Built() {
            count++;
        }
    }

    public static class NotBuildable {
        public NotBuildable(String needed) {
        }
    }

    /**
     * Each comp maps a plaf and a module to a class name. putAll adds these to whatever the
     * singleton already holds, and an entry under an equal key replaces the earlier one.
     */
    private static void configure(String comps) throws Exception {
        WASdkConfig config = WASdkConfigParser.parse(new ByteArrayInputStream(
                ("<config><version val=\"1\"/><comps>" + comps + "</comps></config>").getBytes("UTF-8")));
        Field field = WASdkProperties.class.getDeclaredField("mSupportedComponents");
        field.setAccessible(true);
        ((SortedMap) field.get(WASdkProperties.getInstance())).putAll(config.getSupportedComponents());
    }

    @Test
    public void buildsTheNamedClassOnceAndAnswersNullOtherwise() throws Exception {
        configure("<comp plaf=\"TEST\" module=\"ONE\" value=\"" + Built.class.getName() + "\"/>"
                + "<comp plaf=\"TEST\" module=\"TWO\" value=\"" + NotBuildable.class.getName() + "\"/>"
                + "<comp plaf=\"TEST\" module=\"THREE\" value=\"com.example.Missing\"/>");
        Object first = WAComponentFactory.createComponent("TEST", "ONE");
        assertNotNull(first);
        // The same object on the second call, with the constructor run once, shows that the
        // factory keeps the instance per component.
        assertSame(first, WAComponentFactory.createComponent("TEST", "ONE"));
        assertEquals(1, Built.count);
        // Four cases give null: an unknown module, an unknown platform, a class with no
        // no-argument constructor, and a class that does not exist.
        assertNull(WAComponentFactory.createComponent("TEST", "FOUR"));
        assertNull(WAComponentFactory.createComponent("NOPE", "ONE"));
        assertNull(WAComponentFactory.createComponent("TEST", "TWO"));
        assertNull(WAComponentFactory.createComponent("TEST", "THREE"));
    }

    @Test
    public void initializeReadsTheConfigAndNeedsTheMetaData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WASdkProperties properties = WASdkProperties.getInstance();
        assertTrue(properties.isInitialized());
        // The fingerprint id comes from the config read at app start.
        assertEquals("3.7.0.1", properties.getSdkFingerId());

        // Clearing the static field makes the next getInstance build a new, uninitialized object.
        Field instance = WASdkProperties.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Bundle metaData = Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Without the app key, initialize is expected to throw an IllegalStateException whose
        // message names the key.
        metaData.remove("com.wa.sdk.APP_KEY");
        try {
            WASdkProperties.getInstance().initialize(app);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("com.wa.sdk.APP_KEY"));
        }
        assertTrue(!WASdkProperties.getInstance().isInitialized());
    }
}
