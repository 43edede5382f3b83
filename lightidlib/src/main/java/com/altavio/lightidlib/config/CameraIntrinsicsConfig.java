/*
 * Holds a single mutable static string naming the camera intrinsics key.
 */
package com.altavio.lightidlib.config;

public class CameraIntrinsicsConfig {

    public static String cameraIntrinsicsKey = "CAMERA_INTRINSICS";
}
