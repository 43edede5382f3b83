/*
 * Public fields with no checks on range or consistency.
 */
package com.altavio.lightidlib.engine;

/**
 * A light's position relative to the camera, with the pose flag and the confidence of the
 * positioning; the native detection writes the public fields.
 */
public class QCMRelativeCoordinates {
    public float x;
    public float y;
    public float z;
    public boolean pose_status;
    public float confidenceLevel;

    @Override
    public String toString() {
        // For example x 1, y 2, z 3, pose true and confidence 0.9 give "[1.0, 2.0, 3.0]
        // pose_status=true confidence=0.9".
        return "[" + x + ", " + y + ", " + z + "] pose_status=" + pose_status + " confidence=" + confidenceLevel;
    }
}
