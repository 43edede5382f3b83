package com.altavio.lightidlib.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.engine.SdkException.StatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfflineInitTest {

    // Job 14: with the network down, init returns INTERNET_ANOMALY and a connectivity broadcast
    // reports it to the start callback; the broadcast once the network is back finishes the init.
    @Test
    public void initFinishesWhenTheNetworkComesBack() {
        Application app = StandIns.setUp();
        StandIns.network(app, false);
        int anomaly = StatusCode.INTERNET_ANOMALY.ordinal();
        assertEquals(anomaly, AltavioManager.initAltavio(app));
        List<Integer> codes = new CopyOnWriteArrayList<>();
        assertEquals(anomaly, AltavioManager.start(app, (code, infos) -> codes.add(code)));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.await(() -> codes.contains(anomaly), 60000);
        assertFalse(SdkState.getInstance().isConfigured());

        StandIns.network(app, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);
        assertEquals(0, AltavioManager.stop());
    }
}
