/*
 * Mutable holder for one detection result: pose values, the icon's position in the camera frame, a
 * status and timing fields. Values are filled through public fields and setters, and several can
 * be read either directly or through getters that return the same fields.
 */
package com.altavio.lightidlib.engine;

import android.util.Size;

public class AltavioInfo {
    public long altavio;
    /**
     * 已训练参考图像的3D位姿预测结果中，灯标的X轴方向上的位置
     */
    public float x;
    /**
     * 已训练参考图像的3D位姿预测结果中，灯标的Y轴方向上的位置
     */
    public float y;
    /**
     * 已训练参考图像的3D位姿预测结果中，灯标的Z轴方向上的位置
     */
    public float z;

    /**
     * 已训练参考图像的3D位姿预测结果中，灯标出现在摄像头画面中的位置横坐标，单位为屏幕宽度百分比
     */
    private float xPercent;
    /**
     * 已训练参考图像的3D位姿预测结果中，灯标出现在摄像头画面中的位置纵坐标，单位为屏幕高度百分比
     */
    private float yPercent;
    private float qcmPosX;
    private float qcmPosY;
    /**
     * Public field that isPositioningAreaValid() also reads and the protected setter writes; both
     * paths use the same value.
     */
    public boolean isPositioningAreaValid;
    /**
     * Starts as NOT_DETECTED, so a result reads as not detected until setAltavioStatus changes it.
     */
    public AltavioStatus altavioStatus = AltavioStatus.NOT_DETECTED;

    public long timeDetection;
    public long timeNetworkDecode;

    /**
     * 定位是否成功
     */
    public boolean isDetected;
    /**
     * 包含旋转信息。
     */
    public QCMVector3 mRotaionInfos;
    /**
     * 包含平移信息，含义同 {@link #x} {@link #y} {@link #z}
     */
    public QCMVector3 mTranslationInfos;
    /**
     * Written only through the private setter below.
     */
    private Size mOutPutImgSize;

    private void setOutPutImgSize(Size size) {
        mOutPutImgSize = size;
    }

    public long getAltavio() {
        return altavio;
    }

    public QCMVector3 getRotaionInfos() {
        return mRotaionInfos;
    }

    public QCMVector3 getTranslationInfos() {
        return mTranslationInfos;
    }

    @Deprecated
    public Size getOutPutImgSize() {
        return mOutPutImgSize;
    }

    public float getIconPosInCameraFrameX() {
        // Returns xPercent, the value given to setIconPosInCameraFrameX; it is 0 until set.
        return xPercent;
    }

    /**
     * 设置灯标在图像中X坐标值。定位完成后具备有效值
     *
     * @param xPercent X坐标值。
     */
    public void setIconPosInCameraFrameX(float xPercent) {
        this.xPercent = xPercent;
    }

    public float getIconPosInCameraFrameY() {
        return yPercent;
    }

    /**
     * 设置灯标在图像中Y坐标值。定位完成后具备有效值
     *
     * @param yPercent Y坐标值。
     */
    public void setIconPosInCameraFrameY(float yPercent) {
        this.yPercent = yPercent;
    }

    @Deprecated
    public float getQcmPosX() {
        // The readers of qcmPosX and qcmPosY are deprecated, but their setters are not and still
        // update the fields.
        return qcmPosX;
    }

    @Deprecated
    public float getQcmPosY() {
        return qcmPosY;
    }

    public void setQcmPosX(float qcmPosX) {
        this.qcmPosX = qcmPosX;
    }

    public void setQcmPosY(float qcmPosY) {
        this.qcmPosY = qcmPosY;
    }

    /**
     * 已训练参考图像的3D位姿预测结果是否有效。
     *
     * @return 有效则返回true。
     */
    public boolean isPositioningAreaValid() {
        return isPositioningAreaValid;
    }

    protected void setPositioningAreaValid(boolean positioningAreaValid) {
        isPositioningAreaValid = positioningAreaValid;
    }

    /**
     * 获取到当前结果避免错误或无效
     * @return AltavioStatus
     */
    public AltavioStatus getAltavioStatus() {
        return altavioStatus;
    }

    public void setAltavioStatus(AltavioStatus status) {
        this.altavioStatus = status;
    }
}
