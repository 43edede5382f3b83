/*
 * Mutable holder for a position: each setter stores one float, nothing in the class reads them
 * back, and a field never set keeps 0.0.
 */
package com.altavio.lightidlib.engine;

/**
 * Geographic position of a decoded light, from the bounds of the decode answer.
 */
public class QCMCoordinateInfos {
    private float latitude;
    private float longitude;
    private float altitude;
    private float height;

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
