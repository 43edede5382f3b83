package com.altavio.lightidlib.engine;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.engine.SdkException.StatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DomainNameTest {

    // Job 5: a service domain name is looked up only while stopped and only if it is a g. name; the
    // DNS stand-in does not know g.unknown.com, so its lookup ends in INTERNET_ANOMALY, once.
    @Test
    public void domainNameIsLookedUpWhileStopped() {
        Application app = StandIns.setUp();
        assertEquals(0, AltavioManager.initAltavio(app));
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);
        List<Integer> anomalies = new CopyOnWriteArrayList<>();
        assertEquals(0, AltavioManager.start(app, (code, infos) -> {
            if (code == StatusCode.INTERNET_ANOMALY.ordinal()) anomalies.add(code);
        }));
        AltavioManager.setProperty(AltavioProperty.DECODE_DOMAIN_NAME, "g.unknown.com");
        assertEquals(0, AltavioManager.stop());
        AltavioManager.setProperty(AltavioProperty.DECODE_DOMAIN_NAME, "unknown.com");
        AltavioManager.setProperty(AltavioProperty.DECODE_DOMAIN_NAME, "g.unknown.com");

        StandIns.await(() -> !anomalies.isEmpty(), 60000);
        long end = System.currentTimeMillis() + 1000;
        StandIns.await(() -> System.currentTimeMillis() > end, 2000);
        assertEquals(1, anomalies.size());
    }
}
