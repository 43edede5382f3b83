/*
 * Runs a scan online, cuts the network, and checks that the logs kept on disk are uploaded after
 * release and a new init. Run logs go to the runlog folder and scan logs to the scanlog folder
 * under DirUtils.getCacheDirectory, where StandIns.found can search them. A hand-made older
 * run-log file and an uncaught crash are added before stop and release. Once the network is back
 * and init has run again, both folders must be empty. The stores must then hold the crash, the
 * older entry ahead of the newer one, and the scan.
 */
package com.altavio.lightidlib.log;

import static com.altavio.lightidlib.StandIns.found;
import static com.altavio.lightidlib.StandIns.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.engine.AltavioProperty;
import com.altavio.lightidlib.network.retrofit.model.SDKRunLogRequestBody;
import com.altavio.lightidlib.util.DirUtils;
import com.altavio.lightidlib.util.LogFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfflineLogTest {

    // With the network down, run logs, scan logs and an SDK crash go to files; the next init
    // sends them, run-log files oldest first, and the periodic uploader runs again.
    @Test
    public void offlineLogsAreSentAtNextInit() throws Exception {
        Application app = StandIns.setUp();
        assertEquals(0, AltavioManager.initAltavio(app));
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);
        // The nanoTime suffix keeps this run's entries apart from those of other runs in the
        // shared stores.
        String user = "offline-" + System.nanoTime();
        AltavioManager.setProperty(AltavioProperty.IDENTITY, user);
        List<Long> ids = new CopyOnWriteArrayList<>();
        assertEquals(0, AltavioManager.start(app, (code, infos) -> {
            if (infos != null) infos.forEach(info -> ids.add(info.getAltavio()));
        }));
        StandIns.await(() -> ids.contains(27756L), 60000);
        // The network is cut only after a detection, so the scan log for 27756 has to be written
        // to the scanlog folder.
        StandIns.network(app, false);
        File scanLogs = new File(DirUtils.getCacheDirectory(app), "scanlog");
        File runLogs = new File(DirUtils.getCacheDirectory(app), "runlog");
        StandIns.awaitUptime(() -> found(scanLogs, "27756") > 0, 60000);
        // A log waits in its buffer until the buffer is written, so it is logged until it is in a file.
        StandIns.awaitUptime(() -> {
            AltavioManager.setProperty("upload_log", user + " newer");
            return found(runLogs, user + " newer") > 0;
        }, 60000);
        // A run-log file left from an earlier time without network.
        SDKRunLogRequestBody.LogsEntity older = new SDKRunLogRequestBody.LogsEntity();
        older.setErrorDesc(user + " older");
        // The file name is one less than what found returns for the newer log's file. The next
        // assertion checks that getRunLogCache lists this older entry first.
        LogFileUtil.appendList(new File(runLogs, String.valueOf(found(runLogs, user + " newer") - 1)), List.of(older));
        assertEquals(user + " older", LogManager.getInstance().getRunLogCache().get(0).getErrorDesc());
        // The crash is raised as if from DetectRunnable; the upload wait below expects it
        // alongside "lidLogModel":6.
        StandIns.uncaught("com.altavio.lightidlib.camera.DetectRunnable", user + " crash");
        assertEquals(0, AltavioManager.stop());
        // Releasing before the network returns leaves the files for the next init to send.
        AltavioManager.releaseAltavio();

        StandIns.network(app, true);
        assertEquals(0, AltavioManager.initAltavio(app));
        // The wait ends only when both folders are empty and the crash entry is in detect-collect.
        StandIns.await(() -> runLogs.list().length == 0 && scanLogs.list().length == 0
                && found(store("detect-collect"), "\"lidLogModel\":6", user + " crash") > 0, 60000);
        long first = found(store("detect-collect"), user + " older");
        // A result above 0 shows the older entry arrived, and a smaller result than the newer
        // entry's shows it was sent first.
        assertTrue(first > 0 && first < found(store("detect-collect"), user + " newer"));
        assertTrue(found(store("scan-collect"), user, "27756") > 0);
        AltavioManager.isSDKSupport(status -> { });
        StandIns.awaitUptime(() -> found(store("detect-collect"), user, "[isSDKSupport] IN") > 0, 60000);
    }
}
