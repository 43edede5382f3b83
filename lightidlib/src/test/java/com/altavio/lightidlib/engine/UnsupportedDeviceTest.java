/*
 * Sets the Robolectric build model to a name with no type file. With that model initAltavio still
 * returns 0, but isSDKSupport must answer UNSUPPORTED, and that alone by the time the list is
 * checked.
 */
package com.altavio.lightidlib.engine;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.altavio.lightidlib.StandIns;
import com.altavio.lightidlib.interfaces.SupportCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UnsupportedDeviceTest {

    // A device with no type file on the service is reported as unsupported.
    @Test
    public void unknownDeviceIsUnsupported() {
        // Set before setup and init, so every later step sees this model.
        ShadowBuild.setModel("NO-SUCH-MODEL");
        Application app = StandIns.setUp();
        assertEquals(0, AltavioManager.initAltavio(app));

        List<SupportCallback.Status> support = new CopyOnWriteArrayList<>();
        AltavioManager.isSDKSupport(support::add);
        StandIns.await(() -> !support.isEmpty(), 60000);
        assertEquals(List.of(SupportCallback.Status.UNSUPPORTED), support);
    }
}
