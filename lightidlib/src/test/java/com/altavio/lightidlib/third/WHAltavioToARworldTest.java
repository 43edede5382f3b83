/*
 * Exercises the WHAltavioToARworld singleton with an identity MC0. quicoRTToMat takes a rotation
 * vector and a translation, where 1000 becomes one unit. altavioToARworld maps an input into the
 * AR world, and ARworldToAltavio maps it back. setMC0 and quicoRTToMat are called before each
 * mapping.
 */
package com.altavio.lightidlib.third;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WHAltavioToARworldTest {

    // A pose turned 60 degrees about y and moved 1 m ahead maps into the AR world with the
    // x-flips applied and only its yaw kept.
    @Test
    public void poseBecomesYawOnlyWorldMatrix() {
        WHAltavioToARworld world = WHAltavioToARworld.getInstance();
        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        world.setMC0(identity);
        world.quicoRTToMat(0, (float) (Math.PI / 3), 0, 0, 0, 1000);

        float[] model = world.altavioToARworld(identity);

        // MRX * MRT * MRX turns the y rotation into -60 degrees and the translation into (0, 0, -1).
        float s = (float) Math.sin(Math.PI / 3);
        // The array is column-major. cos 60 = 0.5 sits at indices 0 and 10, sin 60 at 2 and -sin
        // 60 at 8, and the translation (0, 0, -1) at 12 to 14.
        assertArrayEquals(new float[]{0.5f, 0, s, 0, 0, 1, 0, 0, -s, 0, 0.5f, 0, 0, 0, -1, 1}, model, 1e-5f);
        // Mapping the result back must give the identity again, so the two directions undo each
        // other for this pose.
        assertArrayEquals(identity, world.ARworldToAltavio(model), 1e-5f);

        // A zero rotation vector is the identity pose, not a matrix of NaN.
        world.quicoRTToMat(0, 0, 0, 0, 0, 1000);
        // With the rotation zeroed, the translation still maps to z = -1.
        assertArrayEquals(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, -1, 1}, world.altavioToARworld(identity), 1e-5f);
    }
}
