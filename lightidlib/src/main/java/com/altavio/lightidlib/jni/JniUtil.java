/*
 * Static Java facade over the lightIDSDK native library. Loading the class loads the library,
 * creates the capture folder under the app storage directory, sends its path to native, and calls
 * the native local-detection switch once. initAlg hands init data to native and, for the TYPE init
 * type with a zero result, caches the native camera configuration in SdkState. Detection runs
 * through detectAltavio, which takes Y, U and V buffers, or detectAltavioByCache, which takes
 * none; pushImgQueue and clearImageQueue manage a native image queue, and releaseAll tears down
 * the log listener, algorithm and queue.
 */
package com.altavio.lightidlib.jni;

import com.altavio.lightidlib.Flags;
import com.altavio.lightidlib.camera.CameraParamsListener;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.network.ApiService;
import com.altavio.lightidlib.cache.StringListListener;
import com.altavio.lightidlib.util.DirUtils;
import com.altavio.lightidlib.util.Logger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class JniUtil {
    //C2ROI名称
    private static final String mCameraCloudFolder = "WH_CAPTURE";

    static {
        // The library must load before the two native calls below. This block runs on first use of
        // JniUtil, so the context from AltavioManager.getContext() is read at that moment. If
        // loading fails, class initialization fails and every later use of JniUtil throws
        // NoClassDefFoundError.
        System.loadLibrary("lightIDSDK");
        createCapturePath(mCameraCloudFolder);
        detectByLocal(Flags.FALSE);
    }

    /**
     * Replaces any listener registered earlier, since EventPublisher keeps only one.
     */
    public static void addCameraParamsListener(CameraParamsListener listener) {
        EventPublisher.addCameraParamsChangeListener(listener);
    }

    public static void removeCameraParamsListener() {
        EventPublisher.removeCameraParamsChangeListener();
    }

    public static void addLogListener(StringListListener listener) {
        EventPublisher.addLogListener(listener);
    }

    public static void removeLogListener() {
        EventPublisher.removeLogListener();
    }

    /**
     * Creates the folder only when missing, and passes its path to native on every class load
     * whether or not it already existed.
     */
    private static void createCapturePath(String folderName) {
        File appDir = DirUtils.getStorageDir(AltavioManager.getContext(), AltavioManager.getContext().getApplicationInfo().targetSdkVersion);
        File cacheDir = new File(appDir, folderName);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            Logger.info("C2ROI path2:" + folderName);
        }
        String path = cacheDir.getPath();
        Logger.info("C2ROI path:" + path);
        _setCaptureCachePath(path);
    }

    public static String getCaptureCachePath() {
        return _getCaptureCachePath();
    }

    /**
     * The init type goes to native as its ordinal, so reordering the ApiService.AlgInitType
     * constants changes the number native receives. Example: a zero return for TYPE triggers
     * getCameraParams and stores its CameraConfig in SdkState; any other type, or a nonzero
     * return, skips that and just returns the code.
     */
    public static int initAlg(byte[] fileData, int fileSize, ApiService.AlgInitType algInitType) {
        int ret = _lidAlgInit(fileData, fileSize, algInitType.ordinal());
        if (algInitType.equals(ApiService.AlgInitType.TYPE) && ret == 0) {
            SdkState.getInstance().setCameraConfig(getCameraParams());
        }
        return ret;
    }

    public static CameraConfig getCameraParams() {
        return _getCameraParams();
    }

    private native static CameraConfig _getCameraParams();

    public static void setAlgLogLevel(int log_level) {
        _setAlgLogLevel(log_level);
    }

    private native static void _setAlgLogLevel(int log_level);

    /**
     * A null camera_params is replaced by a new CameraParams with previous ISO 701 and every other
     * field at its default: null focus and exposure objects, false flags and zero values. The tag
     * "save" is always sent. Both a null and an empty native list come back as null, so callers
     * get either null or a non-empty list.
     */
    public static List<BaseAltavioInfo> detectAltavio(float[] features, ByteBuffer y_image_bytes, ByteBuffer u_image_bytes
            , ByteBuffer v_image_bytes, long img_timeStamp, int image_format, int width, int height, int frame_index,
                                                    CameraParams camera_params, int y_row_stride) {
        // step1: 判断是否为空
        if (camera_params == null) {
            camera_params = new CameraParams();
            camera_params.setPreIosValue(701);
            Logger.info("detectAltavio cameraParams is null!!!");
        }
        // step2: 算法的返回值
        List<BaseAltavioInfo> nativeLightIDS = _detectAltavio(features, y_image_bytes, u_image_bytes,
                v_image_bytes, img_timeStamp, image_format, width, height, frame_index, camera_params, "save", y_row_stride);

        // step3: 算法返回值判空
        Logger.info("nativeLightIDS size: " + nativeLightIDS);
        // The null test must come first, because isEmpty on null would throw.
        if (null == nativeLightIDS || nativeLightIDS.isEmpty()) {
            Logger.info("nativeLightIDS is null ");
            return null;
        }
        // 算法输出log
        Logger.info("nativeLightIDS size: " + nativeLightIDS + " id :" + nativeLightIDS.get(0).getAltavio());
        return nativeLightIDS;
    }

    public static void setCapture(boolean isCapture) {
        _isCapture(isCapture);
    }

    /**
     * Runs in this order: log listener, algorithm, queue contents, then the queue itself. The
     * camera-params listener stays registered in EventPublisher.
     */
    public static void releaseAll() {
        removeLogListener();
        releaseAlg();
        _clearImageQueue();
        releaseImageQueue();

    }

    /**
     * Returns the native result code unchanged.
     */
    public static int pushImgQueue(int width, int height, long img_timeStamp, ByteBuffer y_image_bytes, ByteBuffer u_image_bytes, ByteBuffer v_image_bytes, int y_row_stride) {
        return _pushImgQueue(width, height, img_timeStamp, y_image_bytes, u_image_bytes, v_image_bytes, y_row_stride);
    }



    /*
     * 清空算法队列
     * */
    public static void clearImageQueue() {
        _clearImageQueue();
    }

    /**
     * The Boolean is unboxed for the native call, so null throws NullPointerException, which
     * inside the static block would fail class initialization.
     */
    private static void detectByLocal(Boolean isLocal) {
        _detectByLocal(isLocal);
    }

    /**
     * Unlike detectAltavio, a null camera_params goes to native unchanged, and the list is returned
     * exactly as native gives it.
     */
    public static List<BaseAltavioInfo> detectAltavioByCache(float[] features, int image_format, int frame_index, CameraParams camera_params) {
        return _detectAltavioByCache(features, image_format, frame_index, camera_params);
    }

    public static String queryLog() {
        return _queryLog();
    }

    public static void setCameraOptimization(float fx, float fy, float cx, float cy) {
        _setCameraOptimization(fx, fy, cx, cy);
    }


    private native static List<BaseAltavioInfo> _detectAltavio(float[] features, ByteBuffer y_image_bytes, ByteBuffer u_image_bytes, ByteBuffer v_image_bytes, long img_timeStamp, int image_format, int width, int height, int frame_index, CameraParams camera_params, String tag, int y_row_stride);

    /**
     * Public native, so callers can release the algorithm without the queue steps that releaseAll
     * adds.
     */
    public native static void releaseAlg();

    public native static boolean isImgQueueEmpty();

    public native static void releaseImageQueue();

    private native static void _clearImageQueue();

    private native static int _pushImgQueue(int width, int height, long img_timeStamp, ByteBuffer y_image_bytes, ByteBuffer u_image_bytes, ByteBuffer v_image_bytes, int y_row_stride);


    /**
     * Public despite the underscore; detectAltavioByCache is a direct pass-through to it.
     */
    public native static List<BaseAltavioInfo> _detectAltavioByCache(float[] features, int image_format, int frame_index, CameraParams camera_params);

    private native static int _lidAlgInit(byte[] fileData, int fileSize, int type);

    private native static void _detectByLocal(boolean local);

    private native static void _setCameraOptimization(float fx, float fy, float cx, float cy);

    private native static void _setCaptureCachePath(String path);

    private native static String _getCaptureCachePath();

    private native static void _isCapture(boolean isCapture);

    private native static String _queryLog();
}
