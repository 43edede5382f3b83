/*
 * Runs one detection on the detect thread for an image the frame path queued directly. It makes
 * the same debug-flag, log-level and window updates as the cache path. It then passes the image's
 * planes, its server-aligned timestamp, the row stride and one IMU feature to native detection.
 * The image is closed afterwards, and results go to timeout tracking and the result callback.
 */
package com.altavio.lightidlib.camera;

import android.graphics.ImageFormat;
import android.media.Image;

import com.altavio.lightidlib.crash.CrashHandler;
import com.altavio.lightidlib.jni.BaseAltavioInfo;
import com.altavio.lightidlib.jni.CameraParams;
import com.altavio.lightidlib.jni.JniUtil;
import com.altavio.lightidlib.log.LogManager;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.TaskExecutor;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class DetectRunnable implements Runnable {
    final CameraController2 controller;

    DetectRunnable(CameraController2 controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            controller.processing = true;
            JniUtil.setCapture(CameraController2.debugCapture && !controller.upperLimitReached);
            if (CameraController2.debugEnabled)
                Logger.d("ImgBase64 mLogLevel:" + CameraController2.debugEnabled);
            LogManager.getInstance().setLogLevel(CameraController2.debugEnabled ? 3 : SdkState.getInstance().getLogLevel());
            controller.countDownDebugFrames();

            CameraParams cameraParams = new CameraParams();
            cameraParams.setPreIosValue(controller.currentIso);
            // Features and images are polled in arrival order, one of each per run.
            float[] features = controller.featureQueue.poll();
            Image image = controller.imageQueue.poll();
            List<BaseAltavioInfo> altavioInfos = null;
            if (image != null) {
                Image.Plane[] planes = image.getPlanes();
                int imgWidth = image.getWidth();
                int imgHeight = image.getHeight();
                // This timestamp is the baseUtc ms value that processLatestImage wrote into the
                // image, not the sensor time.
                long timestamp = image.getTimestamp();
                Image.Plane imgYPlane = planes[0];
                ByteBuffer yBuffer = imgYPlane.getBuffer();
                ByteBuffer uBuffer = planes[1].getBuffer();
                ByteBuffer vBuffer = null;
                int rowStride = imgYPlane.getRowStride();
                // A U buffer about half the size of Y (ratio exactly 2) leaves V null; otherwise
                // the separate V plane is passed too.
                if (yBuffer.remaining() / uBuffer.remaining() != 2) {
                    vBuffer = planes[2].getBuffer();
                    Logger.d("vBuf:" + vBuffer);
                }
                Logger.d("run detect ms 2:" + timestamp);
                altavioInfos = JniUtil.detectAltavio(features, yBuffer, uBuffer, vBuffer,
                        timestamp, ImageFormat.YUV_420_888, imgWidth, imgHeight, CameraController2.frameCounter, cameraParams, rowStride);
                // Closing frees one of the reader's 4 image slots once native detection has
                // returned.
                image.close();
                controller.processing = false;
                if (!controller.processing && controller.released) {
                    controller.closeImageReader();
                }
                // Only a run that handled an image takes one off pendingDetections.
                controller.pendingDetections--;
            }
            if (controller.uploadDue) {
                controller.uploadDue = false;

                TaskExecutor.getInstance().execute(new DetectUploadTask(this));
            }
            controller.handleDetectResults(altavioInfos);
            if (controller.resultCallback != null && !controller.released) {
                controller.resultCallback.onResults(altavioInfos != null ? new CopyOnWriteArrayList<>(altavioInfos) : null);
            }
        } catch (Exception e) {
            // Failures are logged so that one bad frame does not end the detect thread.
            CrashHandler.getInstance().logException(e);
        }

    }
}
