/*
 * Runs a full detection under Robolectric. After init configures SdkState, AltavioManager.start is
 * refused while CAMERA is denied and accepted once it is granted. Its callback collects status
 * codes and AltavioInfo results, and the test then checks the first result's place in the frame
 * and the first code.
 */
package com.altavio.lightidlib.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.camera.SdkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    // Frames with one striped light give its place in the frame, then its decoded ID; a
    // start without CAMERA returns its status code and starts nothing.
    @Test
    public void lightInFramesIsFoundAndDecoded() {
        Application app = StandIns.setUp();
        assertEquals(0, AltavioManager.initAltavio(app));
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Even with a null callback, the permission status comes back as the return value.
        assertEquals(SdkException.StatusCode.LACK_CAMERA_PERMISSION.ordinal(), AltavioManager.start(app, null));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        List<AltavioInfo> found = new CopyOnWriteArrayList<>();
        List<Integer> codes = new CopyOnWriteArrayList<>();
        assertEquals(0, AltavioManager.start(app, (code, infos) -> {
            codes.add(code);
            if (infos != null) found.addAll(infos);
        }));
        StandIns.await(() -> found.stream().anyMatch(info -> info.getAltavio() == 27756), 60000);

        // The position is read from the first result, whichever ID it carried.
        AltavioInfo first = found.get(0);
        // The light is 120 x 240 pixels near the middle of the 1280 x 720 frames.
        assertTrue(Math.abs(first.getQcmPosX() - 640) < 16 && Math.abs(first.getQcmPosY() - 360) < 16);
        // The first code the callback received must be 0.
        assertEquals(0, (int) codes.get(0));
        assertEquals(0, AltavioManager.stop());
    }
}
