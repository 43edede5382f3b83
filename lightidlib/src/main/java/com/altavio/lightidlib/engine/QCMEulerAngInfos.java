/*
 * Mutable holder of three angles set one at a time; it has no getters, and an angle never set
 * stays 0.0.
 */
package com.altavio.lightidlib.engine;

/**
 * Orientation of a decoded light, from the meta vector of the decode answer.
 */
public class QCMEulerAngInfos {
    private float roll;
    private float pitch;
    private float yaw;

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }
}
