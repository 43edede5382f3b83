/*
 * Drives AltavioManager through a network outage under Robolectric, with StandIns.network setting
 * connectivity and each CONNECTIVITY_ACTION broadcast letting the SDK react. The start callback
 * collects every status code it reports, and SdkState.isConfigured shows whether init has
 * finished. A CnameEvents subscriber on the default EventBus records CNAME_INIT events to show the
 * network setup ran again. The steps must run in this order, since each wait depends on the
 * network state set just before it.
 */
package com.altavio.lightidlib.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.engine.SdkException.StatusCode;
import org.greenrobot.eventbus.EventBus;
import com.altavio.lightidlib.eventbus.EventMessage;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfflineInitTest {

    // With the network down, init returns INTERNET_ANOMALY and a connectivity broadcast
    // reports it to the start callback; the broadcast once the network is back finishes the init,
    // and does so again after a later drop.
    @Test
    public void initFinishesWhenTheNetworkComesBack() {
        Application app = StandIns.setUp();
        StandIns.network(app, false);
        // The expected code is the enum ordinal, the same int that initAltavio and start return.
        int anomaly = StatusCode.INTERNET_ANOMALY.ordinal();
        assertEquals(anomaly, AltavioManager.initAltavio(app));
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // start returns the same INTERNET_ANOMALY code while init is unfinished, yet the callback
        // it takes still receives that code after the broadcast.
        assertEquals(anomaly, AltavioManager.start(app, (code, infos) -> codes.add(code)));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.await(() -> codes.contains(anomaly), 60000);
        // Being told of the anomaly leaves the SDK unconfigured.
        assertFalse(SdkState.getInstance().isConfigured());

        StandIns.network(app, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.await(() -> SdkState.getInstance().isConfigured(), 60000);

        // When the network drops and comes back, the network setup runs again.
        CnameEvents cnames = new CnameEvents();
        // Registered only now, so CNAME_INIT events from the first recovery are not counted and
        // the last wait sees only the second recovery.
        EventBus.getDefault().register(cnames);
        // Counting the codes so far lets the next wait see that the second drop was reported,
        // whatever code it carried.
        int reported = codes.size();
        StandIns.network(app, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.await(() -> codes.size() > reported, 60000);
        StandIns.network(app, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.await(() -> !cnames.events.isEmpty(), 60000);
        EventBus.getDefault().unregister(cnames);
        // After recovery, stop must return 0.
        assertEquals(0, AltavioManager.stop());
    }

    public static class CnameEvents {
        final List<EventMessage> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEventMessage(EventMessage msg) {
            // Only CNAME_INIT events are kept; any other message on the default bus is ignored.
            if (msg.event == EventMessage.ASYN_EVENT.CNAME_INIT) events.add(msg);
        }
    }
}
