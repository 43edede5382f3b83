/*
 * Checks log uploads end to end. After init and a scan that finds ID 27756 under a unique
 * IDENTITY, run-log text must reach the detect-collect store and the detection must reach
 * scan-collect, both searched with StandIns.found. The scan, the upload_log property and the
 * isSDKSupport call come in this order so each text is logged before its wait.
 */
package com.altavio.lightidlib.log;

import static com.altavio.lightidlib.StandIns.found;
import static com.altavio.lightidlib.StandIns.store;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.engine.AltavioProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    // upload_log sends the run log; the periodic uploader sends later run logs and the
    // detections as scan logs.
    @Test
    public void runLogsAndScanLogsAreSent() {
        Application app = StandIns.setUp();
        assertEquals(0, AltavioManager.initAltavio(app));
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);
        // The nanoTime suffix keeps entries from earlier runs in the stores from satisfying these
        // checks.
        String user = "online-" + System.nanoTime();
        AltavioManager.setProperty(AltavioProperty.IDENTITY, user);
        List<Long> ids = new CopyOnWriteArrayList<>();
        assertEquals(0, AltavioManager.start(app, (code, infos) -> {
            if (infos != null) infos.forEach(info -> ids.add(info.getAltavio()));
        }));
        StandIns.await(() -> ids.contains(27756L), 60000);
        AltavioManager.setProperty("upload_log", user + " asked");
        StandIns.await(() -> found(store("detect-collect"), user + " asked") > 0, 60000);
        // The empty callback is only there so an "[isSDKSupport] IN" line gets logged for the
        // periodic uploader to send.
        AltavioManager.isSDKSupport(status -> { });
        StandIns.awaitUptime(() -> found(store("detect-collect"), user, "[isSDKSupport] IN") > 0
                && found(store("scan-collect"), user, "\"lid\":27756") > 0, 60000);
        assertEquals(0, AltavioManager.stop());
    }
}
