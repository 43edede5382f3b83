/*
 * Exercises the manager's string properties across init and start. Before start the UUID reads
 * empty and only the exact value CMD_TRIG arms debug. After start the UUID appears and stays the
 * same, and the info JSON repeats it with the version. A valid IDENTITY tags the log that
 * upload_log sends. The debug state is read straight from the static fields of CameraController2.
 */
package com.altavio.lightidlib.camera;

import static com.altavio.lightidlib.StandIns.found;
import static com.altavio.lightidlib.StandIns.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.engine.AltavioProperty;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertyTest {

    // Jobs 4 and 5: the properties read back the version, the info JSON and the device UUID, made at
    // the first start and kept; CMD_TRIG arms one debug frame; IDENTITY of at most 128 bytes becomes
    // the app user id of uploaded logs.
    @Test
    public void propertiesAreReadAndSet() {
        Application app = StandIns.setUp();
        assertEquals(0, AltavioManager.initAltavio(app));
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);
        // Empty, not null, before any start.
        assertEquals("", AltavioManager.getProperty(AltavioProperty.UUID));
        // A near value, TRIG, must leave debug off.
        AltavioManager.setProperty("DEBUG_QCM_DO_LOG_LEVEL", "TRIG");
        assertFalse(CameraController2.debugEnabled);
        AltavioManager.setProperty("DEBUG_QCM_DO_LOG_LEVEL", "CMD_TRIG");
        // CMD_TRIG turns debug on with a count of 1 before any frame is taken.
        assertTrue(CameraController2.debugEnabled && CameraController2.debugFrameCount == 1);

        assertEquals(0, AltavioManager.start(app, (code, infos) -> { }));
        // Both are polled together: the UUID has appeared and debug has turned off again, which
        // ends the armed frame.
        StandIns.await(() -> !AltavioManager.getProperty(AltavioProperty.UUID).isEmpty()
                && !CameraController2.debugEnabled, 60000);
        // Once debug is off, the count stands at 32 instead of the 1 it was armed with.
        assertEquals(32, CameraController2.debugFrameCount);
        String uuid = AltavioManager.getProperty(AltavioProperty.UUID);
        // Two reads give the same value, so the UUID is not remade per read.
        assertEquals(uuid, AltavioManager.getProperty(AltavioProperty.UUID));
        JsonObject info = JsonParser.parseString(AltavioManager.getProperty("DEBUG_QCM_GET_INFO")).getAsJsonObject();
        assertEquals(uuid, info.get("UUID").getAsString());
        assertEquals(AltavioManager.getProperty(AltavioProperty.VERSION), info.get("VERSION").getAsString());
        assertTrue(AltavioManager.getProperty(AltavioProperty.VERSION).startsWith("altavio-sdk-android-"));
        // A positive index shows that frames were handled since start.
        assertTrue(info.get("FRAME_INDEX").getAsInt() > 0);

        // nanoTime makes the id differ on every run, so found cannot match an older upload.
        String user = "user-" + System.nanoTime();
        AltavioManager.setProperty(AltavioProperty.IDENTITY, user);
        // 129 characters exceed the 128-byte limit, so this call must keep the earlier identity;
        // the upload below proves it by still carrying user.
        AltavioManager.setProperty(AltavioProperty.IDENTITY, "x".repeat(129));
        AltavioManager.setProperty("upload_log", user + " log");
        // The same upload must hold both the appUserId JSON field naming user and the log text.
        StandIns.await(() -> found(store("detect-collect"), "\"appUserId\":\"" + user + "\"", user + " log") > 0, 60000);
        assertEquals(0, AltavioManager.stop());
    }
}
