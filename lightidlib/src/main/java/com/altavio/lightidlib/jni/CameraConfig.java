/*
 * Camera width, height, ISO, exposure and focus returned by JniUtil.getCameraParams.
 */
package com.altavio.lightidlib.jni;

/**
 * 相机配置信息
 */
public class CameraConfig {
    public int width;
    public int height;
    public int iso;
    public long exposure;
    public float focus;

    public CameraConfig() {
    }
}
