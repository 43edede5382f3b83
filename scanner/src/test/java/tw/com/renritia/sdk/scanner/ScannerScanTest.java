/*
 * Drives the LiGScanner singleton as an app would. Both listeners are set before initialize so its
 * reports are caught, and the test waits for SDK_SUPPORTED. It then tries start without and with
 * CAMERA and waits for a ready LightID for device 27756, checking its place and distance. Finally
 * it reads the UUID twice, then stops and deinitializes. Each step needs the state the one before
 * left.
 */
package tw.com.renritia.sdk.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.altavio.lightidlib.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScannerScanTest {

    // Jobs 1, 2, 3, 4 and 11 through the public API: initialize, start without CAMERA (reported
    // once, not running), scan the light in the frames, read the kept UUID, stop and deinitialize.
    @Test
    public void scannerFindsTheLightInTheFrames() {
        LiGScanner scanner = LiGScanner.INSTANCE;
        List<ScannerStatusListener.Status> statuses = new CopyOnWriteArrayList<>();
        List<LightID> ids = new CopyOnWriteArrayList<>();
        scanner.setStatusListener(statuses::add);
        // Each result arrives as an array, and all its LightIDs are kept.
        scanner.setResultListener(batch -> ids.addAll(Arrays.asList(batch)));

        Application app = StandIns.setUp();
        scanner.initialize(app);
        StandIns.await(() -> statuses.contains(ScannerStatusListener.Status.SDK_SUPPORTED), 60000);
        // CORRECT must come first, ahead of SDK_SUPPORTED.
        assertEquals(ScannerStatusListener.Status.CORRECT, statuses.get(0));
        assertTrue(scanner.isInitialized());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        scanner.start();
        // Exactly one LACK_CAMERA_PERMISSION must be in the list after the denied start.
        assertEquals(1, Collections.frequency(statuses, ScannerStatusListener.Status.LACK_CAMERA_PERMISSION));
        assertFalse(scanner.isRunning());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scanner.start();
        assertTrue(scanner.isRunning());
        // Only a ready result for 27756 ends the wait; earlier results may not be ready.
        StandIns.await(() -> ids.stream().anyMatch(id -> id.getDeviceId() == 27756 && id.isReady()), 60000);
        // The first ready result is taken, whatever its device ID.
        LightID light = ids.stream().filter(LightID::isReady).findFirst().get();
        assertEquals(LightID.Status.READY, light.getStatus());
        // The light is 120 x 240 pixels near the middle of the 1280 x 720 frames, 3.2 m ahead.
        assertTrue(Math.abs(light.getCoordinateX() - 640) < 16 && Math.abs(light.getCoordinateY() - 360) < 16);
        assertEquals(3.2f, light.getPosition().getZ(), 0.01f);

        String uuid = scanner.getUUID();
        assertFalse(uuid.isEmpty());
        // A second call must return the same string.
        assertEquals(uuid, scanner.getUUID());

        scanner.stop();
        assertFalse(scanner.isRunning());
        scanner.deinitialize();
        assertFalse(scanner.isInitialized());
    }
}
