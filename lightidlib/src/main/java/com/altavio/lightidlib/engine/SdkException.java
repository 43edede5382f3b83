/*
 * Checked exception carrying an integer code, whose message is the name of the StatusCode at that
 * index.
 */
package com.altavio.lightidlib.engine;

public class SdkException extends Exception {
    /**
     * Package-private; AltavioManager reads it to return the code to callers.
     */
    int mErrorCode;

    public SdkException(int errorCode) {
        // The code indexes StatusCode.values(), so 2 gives the message PERMISSION_LACK; a code
        // outside 0 to 16 throws ArrayIndexOutOfBoundsException during construction.
        super(StatusCode.values()[errorCode].name());
        mErrorCode = errorCode;
    }

    @Override
    public String getMessage() {
        String msg = super.getMessage();
        msg += "";
        return msg;
    }


    public enum StatusCode {
        CORRECT,
        INIT_ERROR_NOT_SUPPORT,
        PERMISSION_LACK, // 缺少一个或多个应用程序运行的必要权限
        INIT_LACK,
        IMAGE_LOW_QUALITY,
        NO_CAMERA,  // 设备无摄像头或摄像头被占用
        NO_SUPPORT_DEVICE,  // 产生提示不支持的设备
        CAMERA_ACCESS_EXCEPTION,    // 摄像头API调用错误
        INTERNET_ANOMALY,   // 网络状态异常
        LACK_INTERNET_PERMISSION,
        LACK_ACCESS_WIFI_STATE_PERMISSION,
        LACK_CAMERA_PERMISSION,
        LACK_EXTERNAL_STORAGE_PERMISSION,
        LACK_ACCESS_NETWORK_STATE_PERMISSION,
        SERVER_ANOMALY, // 服务端连接异常
        TOKEN_EXPIRED, // 传递过来的token过期
        CONFIG_FILE_ERROR, // 请检查配置文件
    }
}
