/*
 * Starts SdkController with no init or setUp, then posts a SERVER_ANOMALY status on the default
 * EventBus. The callback must have received INIT_LACK from start first and then the posted code,
 * in that order. The assertion follows the post with no wait, so delivery has to be done before
 * post returns.
 */
package com.altavio.lightidlib.camera;

import static org.junit.Assert.assertEquals;

import com.altavio.lightidlib.engine.SdkException.StatusCode;
import org.greenrobot.eventbus.EventBus;
import com.altavio.lightidlib.eventbus.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusEventTest {

    // A status posted on the bus reaches the callback given to start.
    @Test
    public void postedStatusReachesStartCallback() throws Exception {
        List<Integer> codes = new ArrayList<>();
        SdkController.getInstance().start((code, list) -> codes.add(code));
        EventBus.getDefault().post(new EventMessage(StatusCode.SERVER_ANOMALY.ordinal()));

        assertEquals(List.of(StatusCode.INIT_LACK.ordinal(), StatusCode.SERVER_ANOMALY.ordinal()), codes);
    }
}
