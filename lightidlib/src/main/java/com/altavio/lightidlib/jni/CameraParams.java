/*
 * Carries camera state into native detection: focus and exposure parameter objects, up and down
 * flags, previous and current ISO, exposure time and focus value. JniUtil.detectAltavio passes one
 * to native and builds a default with previous ISO 701 when given null; EventPublisher hands
 * instances to its camera-params listener.
 */
package com.altavio.lightidlib.jni;

/**
 * 相机配置信息
 */
public class CameraParams {
    /**
     * Both objects stay null until set, including in the default instance that
     * JniUtil.detectAltavio builds.
     */
    private FocusParameters focus_param;
    private ExposureParameters exp_param;


    private boolean down = false;
    private boolean up = false;

    private int preIosValue;
    private int curIosValue;
    private float exposureTime;
    private float focusValue;



    public FocusParameters getFocusParam() {
        return focus_param;
    }

    public void setFocusParam(FocusParameters focus_param) {
        this.focus_param = focus_param;
    }


    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }


    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }


    public int getPreISOValue() {
        return preIosValue;
    }

    public void setPreIosValue(int pre_ios_value) {
        this.preIosValue = pre_ios_value;
    }



    /**
     * The int field widens to float on return, which is exact for values up to 16,777,216, while
     * setCurIosValue still takes an int.
     */
    public float getCurIosValue() {
        return curIosValue;
    }

    public void setCurIosValue(int curIosValue) {
        this.curIosValue = curIosValue;
    }


    public float getExposureTime() {
        return exposureTime;
    }

    public void setExposureTime(float exposureTime) {
        this.exposureTime = exposureTime;
    }



    public float getFocusValue() {
        return focusValue;
    }

    public void setFocusValue(float focusValue) {
        this.focusValue = focusValue;
    }


    public ExposureParameters getExpParam() {
        return exp_param;
    }

    public void setExpParam(ExposureParameters exp_param) {
        this.exp_param = exp_param;
    }
}
