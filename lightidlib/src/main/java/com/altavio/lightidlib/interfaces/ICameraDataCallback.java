package com.altavio.lightidlib.interfaces;

/**
 * 获取Camera2 Android API 原始数据的回调
 */

public interface ICameraDataCallback {
    /**
     * Receives raw frame bytes with width, height and both format codes.
     */
    void originData(byte[] bytes, int width, int height, int picture_format, int format);

}
