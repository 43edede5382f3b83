/*
 * Derives a device identifier and stores it both in shared preferences and in a hidden file under
 * a storage directory. createDeviceUuid builds a seed string. On API 28 and below the seed is the
 * cached client ID plus a network interface's MAC; on newer versions it is ANDROID_ID. If the seed
 * is empty it uses a random UUID instead, then hashes the seed with MD5, formats the result with
 * dashes and writes it to both stores. getStoredUuid reads the value back, preferring preferences
 * over the file. The client ID lives in the singleton's clientId field and is loaded from
 * preferences or generated once and saved.
 */
package com.altavio.lightidlib.collect;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.altavio.lightidlib.util.DirUtils;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.Preferences;
import com.altavio.lightidlib.util.StringFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceInfo {

    private String TAG = "GetDeviceId";

    /**
     * Filled on the first getClientId call and reused afterwards; only the singleton instance
     * holds it, so every caller of getInstance shares one value.
     */
    private String clientId;
    /**
     * Lookup table for bytesToHex; a nibble value from 0 to 15 indexes it directly.
     */
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * singleton pattern (holder)
     */
    private static class SingletonHolder {
        /**
         * The JVM initializes the holder class once, on the first getInstance call, so the
         * instance is created lazily.
         */
        private static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    public static DeviceInfo getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 创建设备号
     * 1.先执行读取操作（包括了对MAC和AndroidID的读取）
     * 2.写入操作
     */
    public static String createDeviceUuid(Context context) {
        StringBuffer uuid = new StringBuffer();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // Each source is tried on its own, so a failure in one still lets the other add to the
            // seed.
            try {
                uuid.append(fetchClientId(context));
            } catch (Exception e) {
                Logger.printException(e);
            }
            try {
                String mac = getMacAddress(context);
                // Colons are stripped, so six address bytes add 12 hex characters to the seed.
                uuid.append(mac.replace(":", ""));
            } catch (Exception e) {
                Logger.printException(e);
            }
        } else {
            uuid.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }

        // Without this fallback every device with no seed would hash the same empty input; a
        // dashless random UUID adds 32 hex characters.
        if (uuid.length() <= 0) {
            String randomDeviceId = UUID.randomUUID().toString();
            uuid.append(randomDeviceId.replace("-", ""));
        }
        // Lowercase MD5 of the seed: 16 digest bytes give 32 hex characters.
        String deviceSn = md5HexCase(uuid.toString(), false);
        deviceSn = formatUuid(deviceSn);
        if (uuid.length() > 0) {
            writeUuidFile(deviceSn, context);
        }
        // This preferences copy is what getStoredUuid checks first.
        Preferences.putValue(context, "DISK_UU_ID", deviceSn);
        return deviceSn;
    }

    /**
     * Inserts a dash after the characters at indices 7, 11, 15 and 19, so a 32-character digest
     * becomes groups of 8-4-4-4-12, 36 characters in all; shorter input gets fewer dashes.
     */
    private static String formatUuid(String str) {
        StringBuffer formatted = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            formatted.append(str.charAt(i));
            if (i == 7 || i == 11 || i == 15 || i == 19) {
                formatted.append("-");
            }
        }
        return formatted.toString();
    }

    /**
     * store device info.
     */
    private void saveClientId(Context context, String ids) {
        Preferences.putValue(context, "device_cid", ids);
    }

    private String readPersistedClientId(Context context) {
        // The empty default means an unset key comes back as null, which getClientId treats as
        // absent.
        String ids = (String) Preferences.getValue(context, "device_cid", "");
        if (TextUtils.isEmpty(ids)) {
            return null;
        }
        return ids;
    }

    /**
     * Hashes a random UUID followed by the current time in milliseconds, uppercased before
     * hashing; bytesToHex turns the digest into 32 uppercase hex characters, or md5Hex yields null
     * if MD5 is unavailable.
     */
    private String generateClientId() {
        StringBuffer sb = new StringBuffer();
        sb.append(UUID.randomUUID().toString());
        sb.append(System.currentTimeMillis());
        return md5Hex(sb.toString().toUpperCase());
    }

    private String md5Hex(String src) {
        String retStr = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] b = md5.digest(src.getBytes());
            retStr = bytesToHex(b);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return retStr;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        } else {
            int size = bytes.length;
            if (size <= 0) {
                return "";
            } else {
                char[] hexChars = new char[size * 2];
                int k = 0;

                for (int i = 0; i < size; ++i) {
                    byte b = bytes[i];
                    // The shift keeps the sign of a negative byte, so masking with 15 keeps the
                    // index within 0 to 15; for example, byte -1 gives indices 15 and 15, which is
                    // "FF".
                    hexChars[k++] = HEX_DIGITS[b >> 4 & 15];
                    hexChars[k++] = HEX_DIGITS[b & 15];
                }

                return new String(hexChars);
            }
        }
    }

    /**
     * Both sources are uppercased on return, although createDeviceUuid stores lowercase hex. The
     * result is null only when reading the file throws.
     */
    public static String getStoredUuid(Context context) {
        //先从sp里读
        String uuid = (String) Preferences.getValue(context, "DISK_UU_ID", "");
        if (!StringFormatter.isBlank(uuid)) {
            return uuid.toUpperCase();
        }
        //获取不到sp里的就从文件里读
        uuid = readUuidFile(context);
        return uuid != null ? uuid.toUpperCase() : null;
    }

    @Nullable
    private static String readUuidFile(Context context) {
        //读文件
        File file = getUuidFile(context);
        StringBuffer sb = new StringBuffer();
        try {
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(isr);
            int c;
            // Reads one character at a time until the end of the stream, so the whole file content
            // is returned with no line handling.
            while ((c = reader.read()) > -1) {
                sb.append((char) c);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            Logger.printException(e);
            return null;
        }
    }

    /**
     * Links the static creation path to the singleton's cached client ID.
     */
    private static String fetchClientId(Context context) {
        return DeviceInfo.getInstance().getClientId(context);
    }

    /**
     * 获取mac地址
     *
     * @param context 上下文
     * @return 设备mac地址
     */
    private static String getMacAddress(Context context) {
        StringBuffer macSerial = new StringBuffer();
        try {
            // eth1 is tried before wlan0; if neither exists, the MAC adds nothing to the seed.
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (null == networkInterface) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            //没有可用网卡时返回空
            if (null == networkInterface) {
                return "";
            }
            byte[] addr = networkInterface.getHardwareAddress();
            for (byte b : addr) {
                // Each byte becomes two uppercase hex digits and a colon; the last colon is
                // removed below.
                macSerial.append(String.format("%02X:", b));
            }
            if (macSerial.length() > 0) {
                macSerial.deleteCharAt(macSerial.length() - 1);
            }
            return macSerial.toString();
        } catch (SocketException e) {
            Logger.printException(e);
            return "";
        }
    }

    /**
     * Replaces the file's content with the given ID, encoded as UTF-8.
     */
    public static void writeUuidFile(String uuid, Context context) {
        File file = getUuidFile(context);
        //写文件
        try {
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            osw.write(uuid);
            osw.close();
        } catch (IOException e) {
            Logger.printException(e);
        }
    }

    /**
     * Unlike md5Hex, this returns an empty string rather than null when hashing fails.
     */
    public static String md5HexCase(String src, boolean isUpper) {
        String retStr = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] b = md5.digest(src.getBytes());
            retStr = bytesToHexCase(b, isUpper);
        } catch (Exception e) {
            Logger.printException(e);
        }
        return retStr;
    }

    public static String bytesToHexCase(byte[] bytes, boolean isUpper) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 256 maps negative bytes into 0 to 255, so -1 becomes 255, which is "ff".
            // Values below 16 get a leading zero, so every byte yields two digits.
            int x = bytes[i];
            if (x < 0) {
                x += 256;
            }
            if (x < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(x));
        }
        if (isUpper) {
            return sb.toString().toUpperCase();
        } else {
            return sb.toString().toLowerCase();
        }
    }

    /**
     * Creates the devices directory and an empty file on first use, so readers find a file that
     * exists. The storage root is chosen by DirUtils from the context and the target SDK version.
     */
    private static File getUuidFile(Context context) {
        File cacheDir = DirUtils.getStorageDir(context, context.getApplicationInfo().targetSdkVersion);
        File devicesDir = new File(cacheDir, "aray/cache/devices");
        if (!devicesDir.exists()) {
            devicesDir.mkdirs();
        }
        File file = new File(devicesDir, ".DEVICESUUID");
        if (!file.exists()) {
            //创建
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.printException(e);
            }
        }
        return file;
    }

    /**
     * Checks the in-memory field first, then preferences, then generates a new value. A generated
     * value is uppercased and saved, so later calls and later runs reading preferences get the
     * same ID.
     */
    public String getClientId(Context context) {
        if (!TextUtils.isEmpty(clientId)) {
            Log.d(TAG, "get client id from RAM : " + clientId);
            return clientId;
        }
        clientId = readPersistedClientId(context);
        if (!TextUtils.isEmpty(clientId)) {
            Log.d(TAG, "get client id from persist" + clientId);
            return clientId;
        }
        clientId = generateClientId();
        if (TextUtils.isEmpty(clientId)) {
            Log.e(TAG, "generate client id fail!!!, return default id");
            // Used when md5Hex returns null; this UUID keeps its dashes.
            clientId = UUID.randomUUID().toString();
        }
        if (TextUtils.isEmpty(clientId)) {
            Log.e(TAG, "generate client id error");
            return "";
        }
        clientId = clientId.toUpperCase();
        // store
        saveClientId(context, clientId);
        return clientId;
    }

}
