/*
 * Tests two scanner parts that need no camera. LightID must round-trip through an Android Parcel
 * via writeToParcel and CREATOR. The LiGScanner singleton must refuse a start before initialize
 * and tell its status listener.
 */
package tw.com.renritia.sdk.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiGScannerTest {

    // A LightID comes back whole from a Parcel and prints its multi-line form.
    @Test
    public void lightIdSurvivesParcel() {
        LightID id = new LightID(4, 1.5f, 2.5f, true, 123L, 7L, 9L, false,
                new LightID.Vector3(1, 2, 3), new LightID.Vector3(4, 5, 6), new LightID.Vector3(7, 8, 9));
        Parcel parcel = Parcel.obtain();
        id.writeToParcel(parcel, 0);
        // The read position must go back to 0, or createFromParcel would start after the written
        // data.
        parcel.setDataPosition(0);
        LightID back = LightID.CREATOR.createFromParcel(parcel);
        assertEquals(id, back);
        // Only the start and end of toString are checked: three-space indents, status first and
        // the positioning vector last.
        assertTrue(back.toString().startsWith("LightID = {\n   status = 4\n   coordinateX = 1.5\n"));
        assertTrue(back.toString().endsWith("   positioning [7.0, 8.0, 9.0]\n}"));
    }

    // A start before initialize reports INIT_LACK and does not run.
    @Test
    public void startBeforeInitializeReportsInitLack() {
        List<ScannerStatusListener.Status> seen = new ArrayList<>();
        LiGScanner.INSTANCE.setStatusListener(seen::add);
        LiGScanner.INSTANCE.start();
        // The list must hold INIT_LACK alone, so start reports nothing else before refusing.
        assertEquals(List.of(ScannerStatusListener.Status.INIT_LACK), seen);
        assertFalse(LiGScanner.INSTANCE.isRunning());
    }
}
