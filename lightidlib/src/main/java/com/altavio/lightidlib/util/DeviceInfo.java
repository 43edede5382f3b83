/*
 * Static helpers that read device and app identifiers from Android's Build constants,
 * Settings.Secure, TelephonyManager and this app's manifest metadata. Some calls need runtime
 * permissions. The serial and telephony readers catch the resulting exceptions and return an empty
 * string instead.
 */
package com.altavio.lightidlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceInfo {

    /**
     * Joins brand and model with an underscore: brand Acme and model X1 give Acme_X1.
     */
    public static String getDeviceTag() {
        return DeviceModel.getBrand() + "_" + DeviceModel.getModel();
    }

    /**
     * 可以传优先传入Build.VERSION.SDK_INT
     *
     * @param codes {@link android.os.Build.VERSION_CODES}
     */
    public static boolean isSdkAbove(int codes) {
        // The comparison is strictly greater: passing 28 is true on API 29 and up but false on 28
        // itself.
        return Build.VERSION.SDK_INT > codes;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Calls getClientId on the collect package's DeviceInfo singleton only for its side effects.
     * The result is dropped, and the method returns an empty string whether or not that call
     * throws.
     */
    public static String initMonitor(Context context) {

        try {
            com.altavio.lightidlib.collect.DeviceInfo instance = com.altavio.lightidlib.collect.DeviceInfo.getInstance();
            instance.getClientId(context);

            return "";
        } catch (Exception e) {
            String clientId = "";
            return clientId;
        }
    }

    /**
     * Ignores its argument and always returns an empty string.
     */
    public static String getPlaceholder(Context context) {
        return "";
    }


    /**
     * Looks up key in the meta-data bundle of this app's own manifest. It returns an empty string
     * when the application info or bundle is missing. Otherwise it returns what Bundle.getString
     * gives, which is null for a missing key.
     */
    public static String readMetaData(Context context, String key) {
        String token = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    token = bundle.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.printException(e);
        }
        return token;
    }

    public static String getAndroidId(Context context) {
        // Returns the ANDROID_ID secure setting as given, with no empty-string fallback, unlike
        // the telephony readers below.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Needs READ_PHONE_STATE; without it the answer is "".
     */
    public static String getDeviceSerial(Context context) {
        try {
            // Only the SecurityException raised when the permission is missing is caught here.
            return Build.getSerial();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getDeviceType() {
        return Build.DEVICE;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        // Reads the deprecated Build.SERIAL field; the annotation only silences the deprecation
        // warning.
        return Build.SERIAL;
    }

    /**
     * Never null: "" when the phone state cannot be read.
     */
    public static String getImei(Context context) {
        try {
            // A SecurityException from a missing phone-state permission is a RuntimeException, so
            // it lands in the catch below.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Never null: "" when the subscriber id cannot be read.
     */
    public static String getImsi(Context context) {
        try {
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
