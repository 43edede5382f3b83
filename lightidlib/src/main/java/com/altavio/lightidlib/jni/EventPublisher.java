/*
 * Static bridge from native messages to Java listeners, with one slot each for a camera-params
 * listener and a log listener. Adding replaces any earlier listener rather than stacking, and
 * removing sets the slot to null. Each callback does nothing when its argument or its listener is
 * null.
 */
package com.altavio.lightidlib.jni;

import com.altavio.lightidlib.camera.CameraParamsListener;
import com.altavio.lightidlib.cache.StringListListener;
import com.altavio.lightidlib.util.Logger;

import java.util.List;

/**
 * 算法发布给java层的消息
 */
class EventPublisher {
    private static CameraParamsListener mCameraParamsListener;
    private static StringListListener mAlgLogListener;

    public static void addCameraParamsChangeListener(CameraParamsListener listener) {
        mCameraParamsListener = listener;
    }

    public static void removeCameraParamsChangeListener() {
        mCameraParamsListener = null;
    }

    public static void addLogListener(StringListListener listener) {
        mAlgLogListener = listener;
    }

    public static void removeLogListener() {
        mAlgLogListener = null;
    }

    public static void cameraParamsCallBack(CameraParams params) {
        if (params != null && mCameraParamsListener != null) {
            Logger.debug("cameraParams call back");
            mCameraParamsListener.onCameraParams(params);
        }
    }

    /**
     * Private, so no Java class outside this one can call it; a null list or an empty listener
     * slot drops the batch without logging.
     */
    private static void algLogsUpdateCallBack(List<String> list) {
        if (list != null && mAlgLogListener != null) {
            Logger.debug("algLogsUpdateCallBack :" + list.size());
            mAlgLogListener.onStringList(list);
        }
    }


}
