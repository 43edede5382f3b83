/*
 * Returns the raw model and brand strings from android.os.Build, which DeviceInfo.getDeviceTag
 * joins.
 */
package com.altavio.lightidlib.util;

import android.os.Build;

public class DeviceModel {

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

}
