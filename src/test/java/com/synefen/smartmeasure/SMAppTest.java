/*
 * Checks application start-up under Robolectric. It clears the cached device id, waits for the
 * database file and the image loader, and then checks the app mode, the request queue and that a
 * device id was stored.
 */
package com.synefen.smartmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.synefen.smartmeasure.utils.Constants;
import com.synefen.smartmeasure.utils.Types;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import unnamed.DeviceIdProvider;
import unnamed.UserSession;

/** Start-up. */
@RunWith(RobolectricTestRunner.class)
public class SMAppTest {

    /** A fresh start has no device id cached yet: earlier tests in this JVM left one. */
    @BeforeClass
    public static void noCachedDeviceId() throws Exception {
        // Reflection sets the static cachedId to null, so start-up must produce and store a device
        // id afresh instead of reusing one.
        Field id = DeviceIdProvider.class.getDeclaredField("cachedId");
        id.setAccessible(true);
        id.set(null, null);
    }

    @Test
    public void startUpCreatesTheDatabasePicksTheModeAndSetsUpImagesAndRequests() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The loop polls up to 100 times at 20 ms, about two seconds, for the database file and
        // ImageLoader; the asserts below fail if either is still missing.
        for (int i = 0; i < 100 && !(app.getDatabasePath("smart_measure_database").exists() && ImageLoader.getInstance().isInited()); i++) {
            Thread.sleep(20);
        }
        assertTrue(app.getDatabasePath("smart_measure_database").exists());
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(Types.AppMode.PROD, Constants.currentMode);
        assertNotNull(SMApp.getRequests());
        assertNotNull(new UserSession(app).getStoredDeviceId());
    }
}
