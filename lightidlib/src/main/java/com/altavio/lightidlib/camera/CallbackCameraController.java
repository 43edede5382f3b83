package com.altavio.lightidlib.camera;

import com.altavio.lightidlib.interfaces.AltavioCallBack;

/**
 * Adds open, close and callback registration on top of start2 and stop.
 */
public interface CallbackCameraController extends CameraController3 {
    /**
     * 打开摄像头
     */
    void open();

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
