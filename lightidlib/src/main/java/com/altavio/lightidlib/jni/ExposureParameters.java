/*
 * Three public exposure fields with no methods, defaults or validation.
 */
package com.altavio.lightidlib.jni;

/**
 * 算法侧下发的相机曝光信息
 */
public class ExposureParameters {
    public int adjust_state_index;
    public float image_exp_value;
    public float adjust_exp_value;
}
