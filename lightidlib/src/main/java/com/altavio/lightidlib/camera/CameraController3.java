package com.altavio.lightidlib.camera;

import android.view.TextureView;

import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.engine.SdkException;

/**
 * Camera control contract. start and stop report failures through SdkException.
 */
public interface CameraController3 {
    /**
     *获取摄像头状态
     *
     * @return 返回状态
     */
    AltavioManager.STATUS getStatus();
    /**
     * 设置摄像头预览
     *
     * @param mTextureView 摄像头要预览的View
     */
    void setPreview(TextureView mTextureView);
    /**
     * 开启摄像头
     */
    void start() throws SdkException;

    /**
     * 关闭摄像头
     */
    void stop() throws SdkException;
}
