/*
 * Callback contract that passes camera parameters on to a listener unchanged.
 */
package com.altavio.lightidlib.camera;

import com.altavio.lightidlib.jni.CameraParams;

public interface CameraParamsListener {

    /**
     * 透传摄像头参数
     *
     * @param record 摄像头参数
     */
    void onCameraParams(CameraParams record);
}
