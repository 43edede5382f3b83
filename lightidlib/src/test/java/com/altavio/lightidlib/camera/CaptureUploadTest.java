/*
 * Initializes, configures and starts the SDK, then asks SdkController for a capture upload again
 * and again. After each request it waits for the answer, for the capture folder to empty, and for
 * the day's total in preferences to grow or the answer to be a refusal. The loop ends at the first
 * refusal or after 20 requests. The test then checks the request count, the stored total and that
 * the server received an upload, and finally clears the log config to see the default limit refuse
 * too.
 */
package com.altavio.lightidlib.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.jni.JniUtil;
import com.altavio.lightidlib.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.LongSupplier;

@RunWith(RobolectricTestRunner.class)
public class CaptureUploadTest {

    // Each capture request writes the next frame to the capture folder, uploads it to the
    // binlog store, deletes it and adds its size to the day's total; past the daily limit (10 MB in
    // the served config and by default) the request is refused.
    @Test
    public void capturedFramesAreUploadedUpToTheDailyLimit() {
        Application app = StandIns.setUp();
        assertEquals(0, AltavioManager.initAltavio(app));
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);
        // Thread-safe list, since the callback adds from SDK threads while the test polls.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        assertEquals(0, AltavioManager.start(app, (code, infos) -> codes.add(code)));
        // Any first status code shows that start has reached the callback; its value is not
        // checked.
        StandIns.await(() -> !codes.isEmpty(), 60000);
        File captures = new File(JniUtil.getCaptureCachePath());
        // Read back from preferences as a Long with default 0, so a day with no capture reads 0.
        LongSupplier dayTotal = () -> (Long) Preferences.getValue(app, "Manual_CAPTURE_SIZE", 0L);
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        do {
            // The index this request's answer will take, so the waits below look at that answer
            // only.
            int asked = answers.size();
            long total = dayTotal.getAsLong();
            SdkController.getInstance().triggerUpload(answers::add);
            StandIns.await(() -> answers.size() > asked, 60000);
            // Done means the frame file is gone and either the total grew for an acceptance or the
            // answer was a refusal; an acceptance without growth runs into the timeout.
            StandIns.await(() -> captures.list().length == 0 && (dayTotal.getAsLong() > total || !answers.get(asked)), 60000);
        } while (answers.get(answers.size() - 1) && answers.size() < 20);

        // A frame is a 1280 x 720 PGM of 921,616 bytes, so the 13th request is past 10 MB.
        assertEquals(13, answers.size());
        // Taking 10 MB as 10,485,760 bytes: 11 frames make 10,137,776, still under it, so the 12th
        // request is accepted; 12 make 11,059,392, past it, so the 13th is refused.
        assertEquals(12 * 921_616L, dayTotal.getAsLong());
        assertTrue(StandIns.found(StandIns.store("binlog")) > 0);
        // Without a served config the default debug limit is 10 MB too, so the next request is refused.
        SdkState.getInstance().setLogConfig(null);
        SdkController.getInstance().triggerUpload(answers::add);
        StandIns.await(() -> answers.size() > 13, 60000);
        assertFalse(answers.get(13));
        assertEquals(0, AltavioManager.stop());
    }
}
