/*
 * Static entry point that forwards each call to the SdkController singleton. Most public methods
 * run between methodStart and methodStop, which log an IN and an OUT statistics line, and turn an
 * SdkException into its error code, returning 0 on success. initAltavio stores the application and
 * starts the LogManager background thread before any logging; releaseAltavio destroys the
 * controller and clears that application.
 */
package com.altavio.lightidlib.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.altavio.lightidlib.camera.SdkController;
import com.altavio.lightidlib.interfaces.AltavioCallBack;
import com.altavio.lightidlib.interfaces.SupportCallback;
import com.altavio.lightidlib.interfaces.UploadStatusCallback;
import com.altavio.lightidlib.log.LogManager;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.StringFormatter;

public class AltavioManager {

    /**
     * Set by initAltavio and cleared by releaseAltavio; getContext returns null outside that span.
     */
    private static Application appContext;

    /**
     *
     * @param context   global context
     */
    public static int initAltavio(Application context) {
        appContext = context;

        int initResult = 0;
        // Runs before methodStart, so the background thread is started before this method's first
        // logInfo call.
        LogManager.getInstance().startBackgroundThread();
        methodStart();
        try {
            SdkController.getInstance().init(context);
        } catch (SdkException e) {
            Logger.error("init error:\n" + e.getMessage());
            Logger.printException(e);
            // A failed init still leaves appContext set; the caller gets the exception's code, for
            // example 1 for INIT_ERROR_NOT_SUPPORT.
            initResult = e.mErrorCode;
        }
        methodStop();
        return initResult;
    }

    public static String getProperty(@NonNull String key) {
        return SdkController.getInstance().getProperty(key);
    }

    public static void setProperty(String key, String value) {
        SdkController.getInstance().setProperty(key, value);
    }

    public static int releaseAltavio() {
        methodStart();
        SdkController.getInstance().destroy();
        appContext = null;
        methodStop();
        // Always returns 0, since no error from destroy is reported here.
        return 0;
    }

    /**
     * @return always an empty array
     */
    @Deprecated
    public static String[] checkLackPermissions(Context context) {
        return new String[0];
    }

    /**
     * @return error code
     */
    public static int start(@NonNull Context context, AltavioCallBack callback) {
        methodStart();
        int startResult = 0;
        try {
            // The context argument is not passed on; only the callback reaches the controller.
            SdkController.getInstance().start(callback);
        } catch (SdkException e) {
            Logger.error("" + e.getMessage());
            Logger.printException(e);
            startResult = e.mErrorCode;
        }
        methodStop();
        return startResult;
    }

    /**
     * 使用Token字符串开始
     *
     * @return error code
     */
    public static int startWithToken(String token, String apiKey, AltavioCallBack callback) {
        methodStart();
        int startResult = 0;
        try {
            // Token and apiKey both go to configureAndStart; a failure comes back as the
            // exception's code.
            SdkController.getInstance().configureAndStart(token, apiKey, callback);
        } catch (SdkException e) {
            Logger.error("" + e.getMessage());
            Logger.printException(e);
            startResult = e.mErrorCode;
        }
        methodStop();
        return startResult;
    }


    public static void setCameraOptions(int fx,int fy,int cx,int cy) {
        methodStart();
        // No error code is returned; the four values pass to setCameraIntrinsics unchanged.
        SdkController.getInstance().setCameraIntrinsics(fx, fy, cx, cy);
        methodStop();
    }

    /**
     * stop  altavio service
     */
    public static int stop() {
        methodStart();
        int stopCode = 0;
        try {
            SdkController.getInstance().stop();
        } catch (SdkException e) {
            Logger.printException(e);
            stopCode = e.mErrorCode;
            Logger.debug("stop error" + e.getMessage());
        }
        methodStop();
        return stopCode;
    }

    @Deprecated
    @SuppressWarnings("unused")
    public static void setPreview(Activity activity, TextureView textureView, AltavioCallBack callback) {

        // Starts a preview only when Logger.isDebugEnabled() is true; otherwise the call does nothing.
        if (Logger.isDebugEnabled()) {
            SdkController.getInstance().startPreview(activity, textureView, callback);
        }
    }

    public static Context getContext() {
        return appContext;
    }


    /**
     * work status
     */
    public enum STATUS {
        /**
         * the default value status,when initAltavio() success.
         */
        STATUS_READY,
        /**
         * when start() call success,so can call setPreview() to perform preview function.
         */
        STATUS_PREVIEWING,
        STATUS_DETECTING,
        STATUS_FINISH,
    }

    public static STATUS getStatus() {
        // Not wrapped in IN/OUT log lines, like getProperty and setProperty.
        return SdkController.getInstance().getStatus();
    }

    public static int clearCacheData(Context context) {
        methodStart();
        int ret = 0;
        try {
            // The context is passed on to resetConfig; errors become a code, as in start.
            SdkController.getInstance().resetConfig(context);
        } catch (SdkException e) {
            Logger.debug("" + e.getMessage());
            Logger.printException(e);
            ret = e.mErrorCode;
        }
        methodStop();
        return ret;
    }

    public static void isSDKSupport(@NonNull SupportCallback callback) {
        methodStart();
        // Only registers the callback; the answer reaches it from the controller, not as a return
        // value.
        SdkController.getInstance().setSupportCallback(callback);
        methodStop();
    }

    /**
     * 上传CEIP数据
     */
    private static void uploadCEIPData(UploadStatusCallback callBack) {
        methodStart();
        SdkController.getInstance().triggerUpload(callBack);
        methodStop();
    }

    private static void methodStart() {
        int type = 1;
        long timestamp = System.currentTimeMillis();
        // Each line names the method reported by Logger.getCallerMethodName, with type fixed at 1,
        // e.g. statistics:type=1 timestamp=<current millis> call sdk interface: -[name] IN.
        String methodLine = Logger.getCallerMethodName();
        String formatValue = StringFormatter.format(
                "statistics:type=%1$d timestamp=%2$d call sdk interface: -[%3$s] IN",
                type, timestamp, methodLine);
        LogManager.logInfo(3, formatValue);
        Logger.debug("formatValue:" + formatValue);
    }

    private static void methodStop() {
        int type = 1;
        long timestamp = System.currentTimeMillis();
        // Same format as methodStart with OUT in place of IN, so each wrapped call leaves a
        // matching pair of lines.
        String methodLine = Logger.getCallerMethodName();
        String formatValue = StringFormatter.format(
                "statistics:type=%1$d timestamp=%2$d call sdk interface: -[%3$s] OUT",
                type, timestamp, methodLine);
        LogManager.logInfo(3, formatValue);
        Logger.debug("formatValue:" + formatValue);
    }


}
