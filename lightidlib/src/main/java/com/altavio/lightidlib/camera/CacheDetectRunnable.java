/*
 * Runs one detection on the controller's detect thread for a frame that was already pushed into
 * the native image queue. It sets native capture and the log level from the static debug flags,
 * then advances the debug window. It calls the cached detect with the current ISO and one queued
 * IMU feature. The results then go to timeout tracking and to the result callback.
 */
package com.altavio.lightidlib.camera;

import android.graphics.ImageFormat;

import com.altavio.lightidlib.jni.BaseAltavioInfo;
import com.altavio.lightidlib.jni.CameraParams;
import com.altavio.lightidlib.jni.JniUtil;
import com.altavio.lightidlib.log.LogManager;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.TaskExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class CacheDetectRunnable implements Runnable {
    final CameraController2 controller;

    CacheDetectRunnable(CameraController2 controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.processing = true;
        JniUtil.setCapture(CameraController2.debugCapture && !controller.upperLimitReached);
        if (CameraController2.debugEnabled)
            Logger.d("ImgBase64 mLogLevel:" + CameraController2.debugEnabled);
        LogManager.getInstance().setLogLevel(CameraController2.debugEnabled ? 3 : SdkState.getInstance().getLogLevel());
        controller.countDownDebugFrames();

        CameraParams cameraParams = new CameraParams();
        cameraParams.setPreIosValue(controller.currentIso);
        float[] features = controller.featureQueue.poll();
        // The frame path posts one of these tasks per pushed frame, and each run takes one off
        // pendingDetections, even when detection then finds nothing.
        controller.pendingDetections--;
        List<BaseAltavioInfo> altavioInfos;
        altavioInfos = JniUtil.detectAltavioByCache(features, ImageFormat.YUV_420_888, CameraController2.frameCounter, cameraParams);
        // Clearing processing before the released check lets this run close the reader that
        // releaseCamera left open because a frame was in use.
        controller.processing = false;
        if (!controller.processing && controller.released) {
            controller.closeImageReader();
        }
        if (controller.uploadDue) {
            controller.uploadDue = false;

            // The upload reads files and makes network calls, so it goes to the shared executor
            // rather than blocking the detect thread.
            TaskExecutor.getInstance().execute(new CacheDetectUploadTask(this));
        }
        controller.handleDetectResults(altavioInfos);
        if (controller.resultCallback != null && !controller.released) {
            // The callback gets a copy of the list, so later changes to the native result list do
            // not reach it.
            controller.resultCallback.onResults(altavioInfos != null ? new CopyOnWriteArrayList<>(altavioInfos) : null);
        }


    }
}
