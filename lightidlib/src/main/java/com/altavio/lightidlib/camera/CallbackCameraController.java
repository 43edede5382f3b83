package com.altavio.lightidlib.camera;

import com.altavio.lightidlib.interfaces.AltavioCallBack;

/**
 * Adds close and callback registration and removal on top of start and stop.
 */
public interface CallbackCameraController extends CameraController3 {
    /**
     * 清除回调
     */
    void clearCallback();

    /**
     * 关闭摄像头
     */
    void close();

    /**
     * 设置回调
     * @param callBack 回调interface
     */
    void setCallback(AltavioCallBack callBack);

}
