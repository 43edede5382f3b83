/*
 * Sets intrinsics, starts scanning and calls clearCacheData, which must leave everything in place
 * while scanning. Once stop has written a run log and the seven config files exist, a second call
 * must empty both folders and remove the intrinsics from preferences. A release and a new init
 * must then download the seven configs again.
 */
package com.altavio.lightidlib.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.config.CameraIntrinsicsConfig;
import com.altavio.lightidlib.model.CameraIntrinsics;
import com.altavio.lightidlib.util.DirUtils;
import com.altavio.lightidlib.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

    // clearCacheData does nothing while scanning; stopped, it removes the intrinsics, the
    // run-log files and the 7 config files, and the next init downloads the configs again.
    @Test
    public void clearCacheDataWhileStopped() {
        Application app = StandIns.setUp();
        assertEquals(0, AltavioManager.initAltavio(app));
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);
        File configs = new File(DirUtils.getStorageDir(app, app.getApplicationInfo().targetSdkVersion), "WH_CONFIG");
        File runLogs = new File(DirUtils.getCacheDirectory(app), "runlog");
        // Reads the intrinsics from preferences on each call; null means the key is gone.
        Supplier<Object> intrinsics = () -> Preferences.getObject(app, CameraIntrinsicsConfig.cameraIntrinsicsKey, CameraIntrinsics.class);
        AltavioManager.setCameraOptions(1000, 1000, 640, 360);
        assertEquals(0, AltavioManager.start(app, (code, infos) -> { }));
        // Returns 0 even though nothing is cleared while scanning.
        assertEquals(0, AltavioManager.clearCacheData(app));
        // stop writes the run log to a file
        assertEquals(0, AltavioManager.stop());
        // Polled, since the run log and the config files may still be being written when stop
        // returns.
        StandIns.await(() -> runLogs.list().length > 0 && configs.list().length == 7, 60000);
        assertNotNull(intrinsics.get());

        assertEquals(0, AltavioManager.clearCacheData(app));
        // Checked with no wait, so the clearing has ended by the time clearCacheData returns.
        assertEquals(0, runLogs.list().length);
        assertEquals(0, configs.list().length);
        assertNull(intrinsics.get());
        AltavioManager.releaseAltavio();
        assertEquals(0, AltavioManager.initAltavio(app));
        StandIns.await(() -> configs.list().length == 7, 60000);
    }
}
