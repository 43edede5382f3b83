/*
 * Callback receiving an int status and a possibly null list of AltavioInfo results.
 */
package com.altavio.lightidlib.interfaces;

import androidx.annotation.Nullable;

import com.altavio.lightidlib.engine.AltavioInfo;

import java.util.List;

public interface AltavioCallBack {
    void result(int status, @Nullable List<AltavioInfo> info);
}
