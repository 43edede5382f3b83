/*
 * Initializes the SDK, releases it and initializes it again. It then lets two threads die, one
 * with a trace naming an SDK class and one naming an app class, and reads the Java crash file
 * under the SDK's storage folder. The file must hold the SDK message exactly once even after two
 * inits, and never the app message.
 */
package com.altavio.lightidlib.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.util.DirUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    // After an init, also one that follows a release, an uncaught exception whose trace names
    // the SDK's package is written once to ALTAVIO_LOG/altavio_java.txt; one whose trace does not is
    // not.
    @Test
    public void onlySdkCrashesAreWritten() throws Exception {
        Application app = StandIns.setUp();
        assertEquals(0, AltavioManager.initAltavio(app));
        AltavioManager.releaseAltavio();
        assertEquals(0, AltavioManager.initAltavio(app));
        // uncaught joins the thread, so the handler has finished before the next line.
        StandIns.uncaught("com.altavio.lightidlib.camera.DetectRunnable", "sdk failure");
        StandIns.uncaught("com.example.app.MainActivity", "app failure");

        // The storage root depends on the app's target SDK level, read from its application info.
        File root = DirUtils.getStorageDir(app, app.getApplicationInfo().targetSdkVersion);
        String written = Files.readString(new File(root, "ALTAVIO_LOG/altavio_java.txt").toPath());
        assertTrue(written.contains("sdk failure"));
        // First and last positions match only when the message occurs once.
        assertEquals(written.indexOf("sdk failure"), written.lastIndexOf("sdk failure"));
        assertFalse(written.contains("app failure"));
    }
}
