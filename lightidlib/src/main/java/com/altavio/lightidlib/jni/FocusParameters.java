/*
 * Four public focus fields, plain data with no methods or validation.
 */
package com.altavio.lightidlib.jni;

/**
 * 算法侧下发的相机对焦信息
 */
public class FocusParameters {
    public float image_focus_value;
    public float adjust_focus_value;
    public int adjust_state_index;
    public int adjust_cmd_index;
}
