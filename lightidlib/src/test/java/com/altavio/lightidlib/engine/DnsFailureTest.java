/*
 * Points the SDK at a host no resolver knows and blocks the SDK's executor, so init, the support
 * check and start are all queued before any network work runs. Releasing the gate must then bring
 * INTERNET_ANOMALY to the start callback and UNKNOWN to the support check. The test next asks for
 * a run log while no service is known, sets a resolvable domain name, waits for configuration, and
 * polls until the early log shows up among the uploads.
 */
package com.altavio.lightidlib.engine;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.config.ServerConfig;
import com.altavio.lightidlib.engine.SdkException.StatusCode;
import com.altavio.lightidlib.interfaces.SupportCallback;
import com.altavio.lightidlib.util.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DnsFailureTest {

    // Jobs 1 and 3: when no resolver knows the host, the start callback gets INTERNET_ANOMALY and a
    // pending support check answers UNKNOWN. Run logs wait until a service is found.
    @Test
    public void hostWithoutCnameEndsInInternetAnomaly() throws Exception {
        // Set before setUp, which leaves host alone, so init looks up this name.
        ServerConfig.host = "g.unknown.example";
        Application app = StandIns.setUp();
        // Hold the SDK's worker threads, as a slow network would, until the callbacks are set.
        CountDownLatch gate = new CountDownLatch(1);
        // With 8 processors this queues 17 tasks that all wait on gate, so SDK work queued later
        // waits while the workers are taken.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors() * 2 + 1; i++) {
            TaskExecutor.getInstance().execute(() -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set and lets the task end.
                    Thread.currentThread().interrupt();
                }
            });
        }
        assertEquals(0, AltavioManager.initAltavio(app));
        List<SupportCallback.Status> support = new CopyOnWriteArrayList<>();
        AltavioManager.isSDKSupport(support::add);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        assertEquals(0, AltavioManager.start(app, (code, infos) -> codes.add(code)));
        // Both callbacks are registered by now, so the queued SDK work delivers its answers to
        // them.
        gate.countDown();

        StandIns.await(() -> !support.isEmpty() && codes.contains(StatusCode.INTERNET_ANOMALY.ordinal()), 60000);
        // Exactly one answer for the one support check.
        assertEquals(List.of(SupportCallback.Status.UNKNOWN), support);
        AltavioManager.stop();

        // A run log asked for while no service is known waits; once a domain name that resolves is
        // given, it is sent with the run logs asked for later.
        String user = "dns-" + System.nanoTime();
        AltavioManager.setProperty("upload_log", user + " early");
        long end = System.currentTimeMillis() + 500;
        // Pumps the looper for 500 ms of real time, so the early log would have been sent by now
        // had it not been held.
        StandIns.await(() -> System.currentTimeMillis() > end, 2000);
        AltavioManager.setProperty(AltavioProperty.DECODE_DOMAIN_NAME, "g.lightid-shell.com");
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);
        // Each poll asks for one more run log, since the held one goes out together with the run
        // logs asked for later; the wait ends when the early text is found.
        StandIns.await(() -> {
            AltavioManager.setProperty("upload_log", user + " later");
            return StandIns.found(StandIns.store("detect-collect"), user + " early") > 0;
        }, 60000);
    }
}
