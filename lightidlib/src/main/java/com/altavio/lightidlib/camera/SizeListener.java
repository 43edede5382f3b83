package com.altavio.lightidlib.camera;

import android.util.Size;

import java.util.List;

import javax.annotation.Nullable;

interface SizeListener<T> {
    /**
     * results may be null.
     */
    void onResults(@Nullable List<T> results);

    /**
     * Delivers the chosen size together with the image format.
     */
    void onSizeChosen(Size size, int imageFormat);
}
