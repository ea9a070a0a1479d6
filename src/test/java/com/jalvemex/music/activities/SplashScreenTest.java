/*
 * Starts SplashScreen with the test server running and checks what it leaves behind: the storage
 * folders under external storage and the intent that opens MainActivity. When the version check
 * succeeds, that intent carries the server's version name, timestamp and update flag. When it
 * fails with no network, a toast says so and MainActivity still opens without extras. The check's
 * address comes from the jalvemex.version.url system property, which the second test points at a
 * page the server lacks.
 */
package com.jalvemex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void makesTheFoldersAndOpensTheMainScreenWithTheServersVersion() throws Exception {
        StandInServer.start();
        // Screens.nextStarted hands back the intent the splash started after setup.
        Intent main = Screens.nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());

        File root = new File(Environment.getExternalStorageDirectory(), "JalvemexMusic");
        assertTrue(new File(root, "xDownloads").isDirectory());
        // A .nomedia file in the temp folder tells the Android media scanner to skip that folder.
        assertTrue(new File(root, "Temp/.nomedia").exists());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1.1", main.getStringExtra("verNameInOnline"));
        assertEquals("1500000000", main.getStringExtra("timestamp"));
        // With true as the default, this passes only if the extra is present and false.
        assertFalse(main.getBooleanExtra("forceToUpdate", true));
    }

    @Test
    public void aFailedCheckWithoutNetworkSaysSoAndStillOpensTheMainScreen() throws Exception {
        String server = StandInServer.start();
        // The old value is saved so the finally block can put it back for later tests.
        String url = System.getProperty("jalvemex.version.url");
        System.setProperty("jalvemex.version.url", server + "/no-such-page");
        try {
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network, so the failed check is reported as a network problem.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            Intent main = Screens.nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());

            assertEquals("版本檢測失敗...請檢查網路狀態", ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // No extras at all: MainActivity opens without any version data.
            assertNull(main.getExtras());
        } finally {
            System.setProperty("jalvemex.version.url", url);
        }
    }
}
