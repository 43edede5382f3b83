/*
 * Reads the detector's log through JniUtil.queryLog to check that setCameraOptions reaches the
 * detector at once, that releaseAltavio clears it there, and that a new init passes the kept
 * values again once the configs have loaded.
 */
package com.altavio.lightidlib.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.jni.JniUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraOptionsTest {

    // setCameraOptions hands the intrinsics to the detector at once and keeps them, so the
    // detector gets them again when the configs load after a release.
    @Test
    public void intrinsicsReachTheDetectorAgainAfterConfigsLoad() {
        Application app = StandIns.setUp();
        assertEquals(0, AltavioManager.initAltavio(app));
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);
        // The line the detector logs for the values in the call below.
        String held = "intrinsics=1 fx=1000 fy=1001 cx=640 cy=360";
        AltavioManager.setCameraOptions(1000, 1001, 640, 360);
        assertTrue(JniUtil.queryLog().contains(held));

        assertEquals(0, AltavioManager.releaseAltavio());
        // After release the line is gone, so a later match can only come from the new init.
        assertFalse(JniUtil.queryLog().contains(held));
        assertEquals(0, AltavioManager.initAltavio(app));
        // Polled, since the values reach the detector only after the configs finish loading.
        StandIns.await(() -> JniUtil.queryLog().contains(held), 60000);
    }
}
