/*
 * Starts the SDK with a callback that keeps only INTERNET_ANOMALY codes and sets an unknown g.
 * name while started. It then stops, clears the configs and sets a known g. name, whose lookup
 * must bring back all seven configs with no anomaly. Next, while stopped, a name without the g.
 * prefix and then an unknown g. name are set; exactly one anomaly must follow, and the count must
 * still be one a second later.
 */
package com.altavio.lightidlib.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.engine.SdkException.StatusCode;
import com.altavio.lightidlib.util.DirUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DomainNameTest {

    // A service domain name is looked up only while stopped and only if it is a g. name. The
    // DNS stand-in knows g.lightid-shell.com: the network setup runs again through it and downloads
    // the configs that clearCacheData removed. It does not know g.unknown.com, whose lookup ends in
    // INTERNET_ANOMALY, once.
    @Test
    public void domainNameIsLookedUpWhileStopped() {
        Application app = StandIns.setUp();
        assertEquals(0, AltavioManager.initAltavio(app));
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);
        File configs = new File(DirUtils.getStorageDir(app, app.getApplicationInfo().targetSdkVersion), "WH_CONFIG");
        List<Integer> anomalies = new CopyOnWriteArrayList<>();
        assertEquals(0, AltavioManager.start(app, (code, infos) -> {
            if (code == StatusCode.INTERNET_ANOMALY.ordinal()) anomalies.add(code);
        }));
        // Set while started, so no lookup may follow.
        AltavioManager.setProperty(AltavioProperty.DECODE_DOMAIN_NAME, "g.unknown.com");
        assertEquals(0, AltavioManager.stop());
        assertEquals(0, AltavioManager.clearCacheData(app));
        AltavioManager.setProperty(AltavioProperty.DECODE_DOMAIN_NAME, "g.lightid-shell.com");
        // Seven files again show that the lookup ran and the network setup downloaded the configs.
        StandIns.await(() -> configs.list().length == 7, 60000);
        // No anomaly yet, so the unknown name set while started was never looked up.
        assertTrue(anomalies.isEmpty());

        // Lacks the g. prefix, so it is not looked up and adds no anomaly.
        AltavioManager.setProperty(AltavioProperty.DECODE_DOMAIN_NAME, "unknown.com");
        AltavioManager.setProperty(AltavioProperty.DECODE_DOMAIN_NAME, "g.unknown.com");
        StandIns.await(() -> !anomalies.isEmpty(), 60000);
        // Pumps the looper for another second of real time, so a repeated anomaly would have
        // arrived before the count is checked.
        long end = System.currentTimeMillis() + 1000;
        StandIns.await(() -> System.currentTimeMillis() > end, 2000);
        assertEquals(1, anomalies.size());
    }
}
