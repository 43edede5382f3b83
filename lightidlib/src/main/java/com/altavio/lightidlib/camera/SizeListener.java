package com.altavio.lightidlib.camera;

import android.util.Size;

import java.util.List;

import javax.annotation.Nullable;

interface SizeListener<T> {
    /**
     * sizes may be null.
     */
    void onSizesAvailable(@Nullable List<T> sizes);

    /**
     * Delivers the chosen size together with the sensor orientation.
     */
    void onSizeChosen(Size size, int sensorOrientation);
}
