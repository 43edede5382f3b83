/*
 * Result states, each carrying a numeric code returned by getState.
 */
package com.altavio.lightidlib.engine;

public enum AltavioStatus {
    READY(0),
    NOT_DETECTED(1),        // 灯标未被检测到·

    NOT_DECODED(2),         // 无法识别灯标内容

    INVALID_POSITION(3),    // 灯标过于边缘·

    NOT_REGISTERED(4),      // lightId不在可识别列表内·
    INVALID_POSITION_TOO_CLOSE(5),  // 设备过于接近灯标，无法在屏幕中完全显示灯标
    /**
     * Its code is 10 while its ordinal is 6, so read codes with getState(), not ordinal().
     */
    INVALID_POSITION_UNKNOWN(10);  // 无法识别灯标的3d位姿

    private int mState = 0;
    AltavioStatus(int state){
        mState = state;
    }
    public int getState() {
        return mState;
    }
}
