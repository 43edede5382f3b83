/*
 * Checks under Robolectric that AltavioManager.initAltavio returns 0 for the application from
 * StandIns.setUp and keeps it as the context. Once SdkState reports configured, isSDKSupport must
 * call back with SUPPORTED.
 */
package com.altavio.lightidlib.engine;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.interfaces.SupportCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    // Init resolves the host, loads every config and reports the device as supported.
    @Test
    public void initConfiguresAndDeviceIsSupported() {
        Application app = StandIns.setUp();
        assertEquals(0, AltavioManager.initAltavio(app));
        assertEquals(app, AltavioManager.getContext());

        // The support query waits for configuration first, so it runs against a configured
        // SdkState.
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);
        List<SupportCallback.Status> support = new CopyOnWriteArrayList<>();
        AltavioManager.isSDKSupport(support::add);
        StandIns.await(() -> !support.isEmpty(), 60000);
        // Comparing the whole list checks that only SUPPORTED had arrived by then. The list is a
        // CopyOnWriteArrayList because the callback may come from another thread.
        assertEquals(List.of(SupportCallback.Status.SUPPORTED), support);
    }
}
