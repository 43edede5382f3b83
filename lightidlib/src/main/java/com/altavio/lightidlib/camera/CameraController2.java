/*
 * Drives a Camera2 capture whose YUV frames feed a native light-ID detector. It also tunes sensor
 * ISO from native feedback, tracks per-index detection timeouts and uploads cached debug captures.
 * Setup runs start or a CAMERA_CONFIG change, then initCamera, resume and openCamera. The device
 * callback then builds the request and session, and the configured session starts a repeating
 * request whose first capture re-applies manual exposure. Frames arrive on the background thread,
 * and processLatestImage either queues one image for DetectRunnable or pushes every waiting frame
 * to native and posts CacheDetectRunnable per frame. Both detect paths share the static debug
 * flags, pendingDetections, processing and released, and stop tears everything down.
 */
package com.altavio.lightidlib.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.LruCache;
import android.util.Range;
import android.util.Size;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.altavio.lightidlib.config.LidSizeByModel;
import com.altavio.lightidlib.crash.CrashHandler;
import com.altavio.lightidlib.network.ApiClient;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.engine.SdkException;
import org.greenrobot.eventbus.EventBus;
import com.altavio.lightidlib.eventbus.EventMessage;
import com.altavio.lightidlib.jni.BaseAltavioInfo;
import com.altavio.lightidlib.jni.CameraConfig;
import com.altavio.lightidlib.jni.CameraParams;
import com.altavio.lightidlib.jni.JniUtil;
import com.altavio.lightidlib.log.LogManager;
import com.altavio.lightidlib.model.LogConfig;
import com.altavio.lightidlib.util.DeviceInfo;
import com.altavio.lightidlib.util.DirUtils;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.Preferences;
import com.altavio.lightidlib.util.TaskExecutor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CameraController2 implements CameraController3, SdkState.StateListener {
    /**
     * Incremented on every image-available call, even after release. It is passed to native
     * detection and reset to 0 in releaseCamera.
     */
    public static volatile int frameCounter = 0;
    public static volatile boolean debugCapture = false; //capture image
    /**
     * Remaining detect runs in the current debug window. Each window starts at 32, and
     * countDownDebugFrames only counts down while debugEnabled or debugCapture is set.
     */
    public static volatile int debugFrameCount = 32;
    public static volatile boolean debugEnabled = false;
    /**
     * Set by the first detection timeout and cleared when the debug window ends.
     */
    public static volatile boolean timeoutCollect = false; //timeouts capture image

    /**
     * Gap between the last two sensor timestamps in ms; for example, 40,000,000 ns apart gives 40.
     */
    public static long frameDurationMs = 0;
    /**
     * An inner index still undetected this many ms after it was first reported counts as a timeout
     * in handleDetectResults.
     */
    private static long detectTimeoutMs = 6000;

    private String cameraId;
    private Size outputSize;
    private Context context;
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private CameraManager cameraManager;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CameraCharacteristics cameraCharacteristics;
    private CaptureRequest.Builder requestBuilder;
    private boolean cameraOpened;
    /**
     * Used as both ends of the AE target FPS range; a per-device value from the model table
     * replaces it in applyCaptureRequest.
     */
    private int targetFps = 25;
    /**
     * Single permit guarding open versus close. openCameraIfPermitted takes it, and every device
     * callback (opened, disconnected, error) gives it back, as does an access failure.
     * releaseCamera acquires it, so closing waits for an open still in flight.
     */
    private Semaphore cameraLock = new Semaphore(1);
    private ImageReader imageReader;
    /**
     * Called on backgroundHandler for each new frame. Once released, it closes the next image to
     * free the slot, or closes the reader itself when there is no image left.
     */
    private final ImageReader.OnImageAvailableListener imageListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    long start = System.currentTimeMillis();
                    frameCounter++;
                    if (!released) {
                        processLatestImage(imageReader);
                    } else {
                        Image image = imageReader.acquireNextImage();
                        if (image != null) {
                            image.close();
                        } else {
                            imageReader.close();
                        }
                    }
                    Logger.d("grpc single frame cost: " + (System.currentTimeMillis() - start) + " ms");
                }
            };

    SizeListener resultCallback;
    private TextureView textureView;


    /**
     * Runs when the reader-only session is ready. It keeps the session, clears the closing flag
     * and turns autofocus off, except on the listed device tag. It then starts the repeating
     * request that carries captureCallback.
     */
    private CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            // The device may already have been closed by stop or an error before the session
            // finished configuring.
            if (cameraDevice == null) {
                return;
            }
            Logger.d("CameraCaptureSession.StateCallback session onConfigured.....");
            captureSession = session;
            sessionClosing = false;
            if (!DeviceInfo.getDeviceTag().contains("vivo_V1963A")) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            }
            startRepeatingWithCallback();
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Logger.d("onConfigureFailed@@");
        }
    };


    /**
     * onCaptureStarted re-applies the manual parameters through resetCameraParams. That call
     * replaces the repeating request with one that has no callback, so these callbacks stop once
     * the request carrying them is replaced.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            Logger.d("frame duration resetCameraParams onCaptureStarted@");
            resetCameraParams();
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            super.onCaptureProgressed(session, request, partialResult);
            Logger.d("frame duration resetCameraParams onCaptureProgressed...");
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            Logger.d("frame duration resetCameraParams onCaptureCompleted...");
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            Logger.d("frame duration resetCameraParams onCaptureFailed...");

        }
    };

    /**
     * Server-aligned clock in ms. It is seeded on the first frame from local time plus the server
     * offset (seconds times 1000), then advanced by each frame's duration. It is stamped on images
     * and passed to the native push.
     */
    private long baseUtc = 0;
    /**
     * Sensor timestamp (ns) of the previous frame; 0 means none has been seen yet.
     */
    private long lastTimestamp;
    private HandlerThread detectThread;
    private Handler detectHandler;
    /**
     * Native code reports the ISO it wants. The bounds are first clamped into the sensor range,
     * then currentIso moves toward the value and the repeating request restarts so
     * onCaptureStarted applies it. Example with bounds 80..800: a report of 500 sets 500, 900 sets
     * 800 unless already there, and 50 sets 80.
     */
    private CameraParamsListener isoListener = new CameraParamsListener() {
        @Override
        public void onCameraParams(CameraParams cameraParams) {
            // Keeps the config-derived bounds inside the sensor range, so a config ISO of 6400 on
            // a 100..3200 sensor becomes 3200.
            mMaxISO = mMaxISO < isoRange.getUpper() ? mMaxISO : isoRange.getUpper();
            mMinISO = mMinISO > isoRange.getLower() ? mMinISO : isoRange.getLower();
            Logger.i("mMinISO mMaxISO" + mMinISO + "   " + mMaxISO);
            Logger.i("CameraParams cur_ios_value" + cameraParams.getCurIosValue());
            if (cameraParams.getCurIosValue() < mMaxISO && cameraParams.getCurIosValue() > mMinISO) {
                currentIso = (int) cameraParams.getCurIosValue();

                startRepeatingWithCallback();
            } else if (cameraParams.getCurIosValue() >= mMaxISO) {
                if (currentIso < mMaxISO) {
                    currentIso = mMaxISO;

                    startRepeatingWithCallback();
                }
            } else if (cameraParams.getCurIosValue() <= mMinISO) {
                if (currentIso > mMinISO) {
                    currentIso = mMinISO;

                    startRepeatingWithCallback();
                }
            }

        }
    };

    /**
     * ISO written into every manual request and also handed to native detection as the previous
     * ISO value.
     */
    int currentIso;
    private Range<Integer> isoRange;
    /**
     * Upper ISO bound, taken from the camera config; mMinISO is derived from it in initCamera.
     */
    private int mMaxISO;
    private int mMinISO;
    private boolean configEnabled;
    private long exposureTime;
    private float focusDistance;
    /**
     * Frames accepted but not yet detected. The frame path increments it, and it drops when no
     * image could be acquired, when DetectRunnable handles an image and on every cache run.
     * Reaching 4 forces the cache path.
     */
    volatile int pendingDetections;
    /**
     * upperLimitReached is true when both stored capture totals are at or above their MB limits;
     * it keeps native capture off and blocks uploadDue. uploadDue is set when a debug window
     * ends, and the next detect run clears it and schedules an upload.
     */
    boolean upperLimitReached, uploadDue;
    /**
     * True when the last frame took the direct path: the native queue was empty and fewer than 4
     * detections were pending.
     */
    private volatile boolean queueEmptyFlag;
    /**
     * Once the first timeout has opened a debug window, later timeouts on this instance no longer
     * open another.
     */
    private boolean timeoutFlag = false;
    /**
     * True while a frame's buffers are with native code. releaseCamera skips closing the reader
     * while it is set, and the frame holder closes it afterwards if released.
     */
    volatile boolean processing;
    /**
     * Set by stop and cleared by initCamera; frame and detect code check it before touching the
     * reader or invoking the result callback.
     */
    volatile boolean released;

    /**
     * Images acquired on the direct path wait here until DetectRunnable polls and closes them. The
     * reader allows at most 4 open images.
     */
    volatile ConcurrentLinkedQueue<Image> imageQueue = new ConcurrentLinkedQueue<>();
    /**
     * IMU features matched to frame timestamps; each detect run polls one, in arrival order.
     */
    volatile ConcurrentLinkedQueue<float[]> featureQueue = new ConcurrentLinkedQueue<>();

    /**
     * Time in ms each inner index was first reported. Only 100 indices are kept, so an evicted
     * index starts over as if first seen.
     */
    private volatile LruCache<Integer, Long> firstSeenTimes = new LruCache<>(100);
    /**
     * Used as a set of indices already detected; the stored 0 is only a marker. timeoutReported
     * works the same way for indices already reported as timed out.
     */
    private volatile SparseArray<Integer> detectedSuccess = new SparseArray<>();
    private volatile SparseArray<Integer> timeoutReported = new SparseArray<>();

    /**
     * Single runnable instances, reposted to detectHandler for every frame.
     */
    private Runnable detectTask = new DetectRunnable(this);
    private Runnable cacheDetectTask = new CacheDetectRunnable(this);
    /**
     * sessionClosed is set when the device closes and by stop, and cleared on open. sessionClosing
     * is set by stop and cleared on configure. Both block new repeating requests.
     */
    private volatile boolean sessionClosed = false;
    private volatile boolean sessionClosing = false;
    private CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Logger.i("mStateCallback onOpened");
            sessionClosed = false;
            // The permit is returned before the released check, so a releaseCamera waiting on it
            // can proceed.
            cameraLock.release();
            cameraDevice = camera;
            // stop may have run while the open was pending, so a device that arrives late is
            // closed at once instead of starting a session.
            if(released){
                cameraDevice.close();
                cameraDevice = null;
                return;
            }
            createRequest();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Logger.i("mStateCallback onDisconnected");
            cameraLock.release();
            camera.close();
            cameraDevice = null;
            Logger.e("camera onDisconnected  try open camera...");

        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Logger.i("mStateCallback onError error:" + error);
            cameraLock.release();
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            super.onClosed(camera);
            Logger.d("CameraDevice.StateCallback  session onClosed...");
            sessionClosed = true;
        }
    };


    /**
     * Counts down one frame per detect run while debug or capture is on. At zero it turns all
     * debug flags off, restores 32, and, if under the size limit, sets uploadDue so the cached
     * images get uploaded. For example, after a timeout the next 32 detect runs form the window.
     */
    final void countDownDebugFrames() {
        if (debugFrameCount > 0 && (debugEnabled || debugCapture)) {
            debugFrameCount--;
            Logger.d("uploadImage" + " current sDebugFrameCounts:" + debugFrameCount);
            if (debugFrameCount == 0) {
                timeoutCollect = false;
                debugEnabled = false;
                debugCapture = false;
                debugFrameCount = 32;
                if(!upperLimitReached){
                    uploadDue = true;
                }
            }
        }
    }

    /**
     * Lists the files in the native capture cache. If SdkController has an upload request pending,
     * the callback is told once, with true when files exist and false when none do. Each file is
     * then read fully into memory on this thread, and its upload is handed to the shared executor.
     */
    final void uploadImages() {
        final String savePath = JniUtil.getCaptureCachePath();
        List<String> existPath = DirUtils.listFileNames(savePath);
        Logger.d("uploadImage" + ":" + existPath.size());
        if (SdkController.getInstance().uploadPending) {
            SdkController.getInstance().uploadPending = false;
            if (!existPath.isEmpty()) {
                SdkController.getInstance().uploadCallback.upload(true);
            } else {
                SdkController.getInstance().uploadCallback.upload(false);
            }
        }
        for (final String fileName : existPath) {
            final String filePath = savePath + "/" + fileName;
            Logger.d("uploadImage" + " name:" + filePath);
            FileInputStream f = null;
            try {
                f = new FileInputStream(filePath);
                // For a local file, available() gives the remaining length, so the array is sized
                // to the whole file.
                final byte[] bytes = new byte[f.available()];
                f.read(bytes);
                f.close();
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadPicture(fileName, filePath, bytes);
                    }
                });
            } catch (IOException e) {
                Logger.logException(e);
            } finally {
                if (f != null) {
                    try {
                        f.close();
                    } catch (IOException ex) {
                        Logger.logException(ex);
                    }
                }
            }

        }
    }

    /**
     * Posts one capture with the current time. On any response the file is deleted after its size
     * is added to the stored manual total. The flag is then recomputed from the stored totals
     * against the MB limits at index 1 of the config lists, for example 10 MB is 10,485,760 bytes.
     * On failure the file is deleted without counting its size.
     */
    private void uploadPicture(String fileName, String filePath, byte[] imgBuffer) {
        ApiClient.getInstance().getApi().uploadBinLog(System.currentTimeMillis(), imgBuffer).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String msg = "response decode err";
                    if (response.body() != null) {
                        msg = response.body().string();
                    }
                    LogManager.logInfo(4, String.format("picName=%s hash=%s upload successful.", fileName, msg));
                } catch (IOException e) {
                    LogManager.logInfo(4, String.format("picName=%s hash=%s upload successful.", fileName, e.toString()));
                    Logger.logException(e);
                }
                Logger.d("uploadImage" + ":" + response.toString());
                long fileLength = DirUtils.getFileSize(filePath);
                long tempCaptureSize = (long) Preferences.getValue(context, "Manual_CAPTURE_SIZE", 0L);
                tempCaptureSize += fileLength;
                DirUtils.deletePath(filePath);
                boolean isDebugUpper, isExceptionUpper;
                LogConfig manual = SdkState.getInstance().getLogConfig();
                long user = Long.parseLong(manual.getThresholdDebugPicDayMax().get(1));
                long auto = Long.parseLong(manual.getThresholdExceptionPicDayMax().get(1));
                // The limit check reads the totals stored before this file's size is written back
                // below.
                isDebugUpper = (long) Preferences.getValue(context, "Manual_CAPTURE_SIZE", 0L) >= user * 1024L * 1024L;
                isExceptionUpper = (long) Preferences.getValue(context, "AUTO_CAPTURE_SIZE", 0L) >= auto * 1024L * 1024L;
                upperLimitReached = isDebugUpper && isExceptionUpper;
                Preferences.putValue(context, "Manual_CAPTURE_SIZE", tempCaptureSize);
                Preferences.putValue(context, "AUTO_CAPTURE_SIZE", tempCaptureSize);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("uploadImage" + " onFailure:" + call.request().toString());
                LogManager.logInfo(4, String.format("picName=%s throwable=%s upload failed.", fileName, t.toString()));
                DirUtils.deletePath(filePath);
            }
        });
    }

    /**
     * Nothing is opened here; start or a CAMERA_CONFIG change runs initCamera.
     */
    CameraController2(Context context, SizeListener callback) {
        this.context = context;
        this.resultCallback = callback;
    }

    /**
     * Chooses the path for each new frame and is synchronized with pushImagesToQueue. The direct
     * path needs the native queue empty and pendingDetections under 4 after this frame's
     * increment. For example, 2 becomes 3 and goes direct, while 3 becomes 4 and goes to the cache
     * path, which pushes every waiting frame.
     */
    private synchronized void processLatestImage(ImageReader reader) {
        Image image = null;
        try {
            if (baseUtc == 0) {
                // Seeded only once per controller, so later frames keep advancing one continuous
                // server-aligned clock.
                baseUtc = System.currentTimeMillis() + SdkState.getInstance().getServerTimeOffset() * 1000L; //ms
            }
            pendingDetections++;

            boolean queueEmpty = isImageQueueEmpty();
            queueEmptyFlag = queueEmpty && pendingDetections < 4;
            Logger.d(" noQueueBuf : " + queueEmptyFlag
                    + " mRequstDecetNums : " + pendingDetections + " queueEmpty : " + queueEmpty);
            if (queueEmptyFlag && !released) {
                try {
                    // acquireLatestImage drops older frames. An IllegalStateException, thrown when
                    // the reader's 4 images are all open, is treated the same as no image.
                    image = reader.acquireLatestImage();
                } catch (IllegalStateException ignored) {
                }
                if (image == null) {
                    // No frame was taken, so the increment above is undone.
                    pendingDetections--;
                    return;
                }

                long currentStampNs = image.getTimestamp();
                if (lastTimestamp == 0) {
                    lastTimestamp = currentStampNs;
                }
                addFeatures(currentStampNs);
                // Nanoseconds to ms with integer division; the first frame gives 0 because
                // lastTimestamp was just set to its own stamp.
                frameDurationMs = (currentStampNs - lastTimestamp) / 1000 / 1000; //ms
                Logger.d("base_utc:" + baseUtc);
                baseUtc += frameDurationMs;
                lastTimestamp = currentStampNs;
                Logger.i("frame duration:" + frameDurationMs + " ms noQueueBuf:" + queueEmptyFlag);
                // The image's timestamp is replaced by the server-aligned ms value, which
                // DetectRunnable then passes to native code.
                image.setTimestamp(baseUtc);
                imageQueue.add(image);
                if (detectHandler != null) {
                    detectHandler.post(detectTask);
                }
            } else {
                // Logs once every 32 frames, going by the frame counter.
                if (frameCounter % 32 == 0) {
                    LogManager.logInfo(3, "detect by cache current frame size：" + frameCounter);
                }
                pushImagesToQueue(reader);
            }
        } catch (Exception e) {
            // Any failure is logged rather than thrown, so the background thread keeps receiving
            // frames.
            CrashHandler.getInstance().logException(e);
        }

    }

    private boolean isImageQueueEmpty() {
        // Asks native code whether its pushed-frame queue is empty.
        return JniUtil.isImgQueueEmpty();
    }

    private void addFeatures(long currentStampNs) {
        // Takes the IMU sample nearest the sensor timestamp; when none is found, no entry is
        // added.
        float[] features = SdkState.getInstance().findNearestImu(currentStampNs);
        if (features != null) {
            featureQueue.add(features);
        }
    }

    /**
     * Tracks each inner index across detect runs. The first report only records the time. Later
     * reports with altavio 0 are timed, unless already marked detected or timed out. At 6000 ms or
     * more the index is marked timed out and logged, and the first timeout opens a 32-run debug
     * window. A nonzero altavio marks the index as detected. Example: first seen at 1000 ms, then
     * a 0 result at 7500 ms gives 6500, which is a timeout. A null list does nothing.
     */
    void handleDetectResults(List<BaseAltavioInfo> altavioInfos) {
        if (altavioInfos != null) {
            for (BaseAltavioInfo altavioInfo : altavioInfos) {
                int lidFrameIndex = altavioInfo.getInnerIndex();
                Long startMs = firstSeenTimes.get(lidFrameIndex);//从第一帧检测开始S
                if (startMs == null) {
                    firstSeenTimes.put(lidFrameIndex, System.currentTimeMillis());
                    continue;
                }
                boolean success = detectedSuccess.get(lidFrameIndex) != null;
                boolean timeouts = timeoutReported.get(lidFrameIndex) != null;
                if ((altavioInfo.getAltavio() == 0) && !success && !timeouts) {
                    long frameTs = firstSeenTimes.get(lidFrameIndex);
                    long delta = System.currentTimeMillis() - frameTs;
                    Logger.d("timeout message:" + delta);
                    if (delta >= detectTimeoutMs) { //Timeout
                        timeoutReported.put(lidFrameIndex, 0);
                        if (!timeoutFlag) { //only once
                            timeoutCollect = true;
                            timeoutFlag = true;
                            // Restarting the window at 32 and enabling debug makes the next 32
                            // detect runs use the debug log level and count down.
                            debugFrameCount = 32;
                            debugEnabled = true;
                            Logger.d("ImgBase64 detected timeout collect image...");
                        }
                        long serverTimeOffset = SdkState.getInstance().getServerTimeOffset();//s
                        String format = String.format("sdk log: lidFrameIndex:%d. local detection timeout=%sms frame timeStamp:%sms, Offset:%ss\\n",
                                altavioInfo.getInnerIndex(),
                                delta + "",
                                baseUtc + "",
                                serverTimeOffset + "");
                        Logger.d("timeout message:" + format);
                        LogManager.logInfo(3, format);
                    }
                } else {
                    Logger.d("timeout message:" + lidFrameIndex + " Detect:" + altavioInfo.getAltavio() + " Success:" + success);
                    if (altavioInfo.getAltavio() != 0 && !success) {
                        detectedSuccess.put(lidFrameIndex, 0);
                    }
                }
            }

        }
    }

    /**
     * Drains the reader one frame per call and recurses until acquireNextImage yields nothing.
     * Each frame is pushed with the running baseUtc and closed right after pushImgQueue returns,
     * and one cacheDetectTask is posted per frame.
     */
    private synchronized void pushImagesToQueue(ImageReader reader) {
        if (released) //当页面暂停、切页 异步线程处理速度可能会很慢，此时过滤调接下来的请求
        {
            return;
        }
        Image image = null;
        try {
            image = reader.acquireNextImage();
        } catch (IllegalStateException ignored) {
        }
        if (image != null) {
            // Marks the buffers as in use, so releaseCamera leaves the reader open until the push
            // returns.
            processing = true;
            long currentStampNs = image.getTimestamp();
            addFeatures(currentStampNs);
            frameDurationMs = (currentStampNs - lastTimestamp) / 1000 / 1000; //ms
            baseUtc += frameDurationMs;
            lastTimestamp = currentStampNs;
            int imgWidth = image.getWidth();
            int imgHeight = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            Image.Plane imgYPlane = planes[0];
            ByteBuffer yBuffer = imgYPlane.getBuffer();
            ByteBuffer uBuffer = planes[1].getBuffer();
            ByteBuffer vBuffer = null;
            // With integer division, a ratio of exactly 2 means the U buffer is about half the Y
            // buffer, so V stays null. For example, a 640x480 Y plane of 307,200 bytes with a
            // 153,599-byte U buffer gives 2. A 76,800-byte U buffer gives 4, and then V is passed
            // as well.
            if (yBuffer.remaining() / uBuffer.remaining() != 2) {
                vBuffer = planes[2].getBuffer();
                Logger.d("vBuf:" + vBuffer);
            }
            int pushSuccess = JniUtil.pushImgQueue(imgWidth, imgHeight, baseUtc, yBuffer, uBuffer, vBuffer, imgYPlane.getRowStride());
            // The image is closed right after the push returns, so native code must not keep the
            // plane buffers beyond that call.
            image.close();
            processing = false;
            // If stop ran during the push, the reader close that releaseCamera skipped is done
            // here.
            if (released) {
                closeImageReader();
            }
            if (detectHandler != null) {
                detectHandler.post(cacheDetectTask); //next frame detect altavio or not
            }
            Logger.d("pushAllDataInQueue after push:" + pendingDetections + " is ok?:" + pushSuccess);
            // Recursion continues while frames remain, so the stack depth grows with the number of
            // frames waiting in the reader.
            pushImagesToQueue(reader);
        }
    }


    /**
     * Returns silently unless both camera and external-storage write permission are granted. The
     * reader is created before opening, so its surface exists when the session is built. If the
     * lock is not free within 2.5 s, a camera-access event is posted and the open is skipped.
     */
    private void openCameraIfPermitted() {
        if (ActivityCompat
                .checkSelfPermission(context,
                        Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat
                .checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ensureImageReader();
        try {
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                Logger.i("Time out waiting to lock camera opening.");
                EventBus.getDefault().post(new EventMessage(SdkException.StatusCode.CAMERA_ACCESS_EXCEPTION.ordinal()));
                return;
            }
            cameraManager.openCamera(cameraId, deviceCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            // No device callback will come after a failed open, so the permit is returned here.
            cameraLock.release();
            Logger.logException(e);
            Logger.i("CameraAccessException:" + e.toString());
        } catch (InterruptedException e) {
            Logger.logException(e);
            Logger.i("CameraAccessException:" + e.toString());
        }
        cameraOpened = true;
        Logger.i("openCamera X");
    }

    private void loadIsoRange() {
        // Supplies the sensor range that isoListener clamps against; it is loaded in initCamera
        // before resume opens the camera.
        isoRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        Logger.i("ISORange: " + DeviceInfo.getDeviceTag() + " " + isoRange.toString() + " " + currentIso);
    }

    private void ensureImageReader() {
        if (imageReader == null) {
            // YUV_420_888 at the chosen size, holding at most 4 images. That limit is what makes
            // acquire calls fail while the detect paths hold images open.
            imageReader = ImageReader.newInstance(
                    outputSize.getWidth(), outputSize.getHeight(), ImageFormat.YUV_420_888, 4);
            imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
        }
    }

    private void createRequest() {
        try {
            // The preview template builder is kept and reused for every later request, which
            // accumulates all settings written to it.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            createCaptureSession();
        } catch (CameraAccessException e) {
            Logger.i("CameraAccessException：" + e.toString());
            Logger.logException(e);
        }
    }

    /**
     * Puts the sensor in full manual mode. AF and AE are off, and ISO, exposure and focus distance
     * come from the config. Exposure compensation is set to its lowest value. The frame duration
     * of 40,000,000 ns is 40 ms, which matches the default 25 fps. The stream-config lookups at
     * the end only log the minimum and maximum durations.
     */
    private void applyCaptureRequest() {
        Logger.i("getPreIosValue setCaptureRequest " + currentIso);
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, currentIso);
        requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
        Range<Integer> rangeValue = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        if (rangeValue != null) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, rangeValue.getLower());
        }

        StreamConfigurationMap configs = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        requestBuilder.set(CaptureRequest.SENSOR_FRAME_DURATION, 40000000L);

        if (LidSizeByModel.targetFpsByModel.containsKey(DeviceInfo.getDeviceTag())) {
            targetFps = LidSizeByModel.targetFpsByModel.get(DeviceInfo.getDeviceTag());
        }
        requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                new Range<>(targetFps, targetFps));
        long optMinFrameDurationNs = configs.getOutputMinFrameDuration(ImageFormat.YUV_420_888, outputSize);
        Logger.d("duration :" + outputSize.getWidth() + "*" + outputSize.getHeight() + " optMinFrameDuration：" + optMinFrameDurationNs);
        long maxDuration = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION);
        Logger.d("duration :  maxDuration:" + maxDuration);
    }

    private void createCaptureSession() {
        try {
            // The only target is the reader surface, so frames go to detection and none to a
            // preview. Without a reader, no session is created.
            if (imageReader != null) {
                Surface readSurface = imageReader.getSurface();
                List<Surface> surfaces = new ArrayList<>();
                surfaces.add(readSurface);

                requestBuilder.addTarget(readSurface);
                cameraDevice.createCaptureSession(surfaces, sessionCallback, backgroundHandler);
            }
        } catch (CameraAccessException e) {
            Logger.logException(e);
        }
    }

    private synchronized void resetCameraParams() {
        // Runs on each onCaptureStarted and is synchronized, so overlapping starts apply the
        // parameters one at a time.
        applyCaptureRequest();//when onCaptureStarted
        startRepeating();
    }

    private void startRepeating() {
        try {
            // All four checks keep repeating requests off a session that is gone or being torn
            // down; any exception from the call is only logged.
            if (captureSession != null
                    && cameraDevice != null
                    && !sessionClosed && !sessionClosing) {
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            }
        } catch (Exception e) {
            Logger.i("repeatCameraCaptureSessions:" + e.toString());
            Logger.logException(e);
        }
    }

    private void startRepeatingWithCallback() {
        try {
            // Same guard as startRepeating, but this request carries captureCallback, so the next
            // started capture re-applies the parameters.
            if (captureSession != null 
                    && cameraDevice != null
                    && !sessionClosed && !sessionClosing) {
                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
            }
        } catch (Exception e) {
            Logger.d("isCameraSessionsClosed：" + sessionClosing + " exception:" + e.toString());
            Logger.logException(e);
        }
    }

    /**
     * Creates two looper threads, each only once. One carries camera callbacks and frames; the
     * other runs detect tasks one at a time. The handlers stay null until this runs.
     */
    private void startBackgroundThread() {
        Logger.v("startBackgroundThread");
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("Camera Background");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        if (detectThread == null) {
            detectThread = new HandlerThread("Camera Background");
            detectThread.start();
            detectHandler = new Handler(detectThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        Logger.i("stopBackgroundThread");
        if (backgroundThread != null) {
            // quitSafely lets already queued messages run before the join returns. If interrupted,
            // the fields are kept.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Clamps the daily limits in the log config to 10..100 MB for debug captures and 0..50 MB for
     * exception captures. The clamped values are written back to index 1 of each list. For
     * example, 500 becomes 100, 5 becomes 10 and 80 becomes 50. The upper-limit flag is then set
     * when both stored totals have reached their limits. A value that is not numeric makes
     * parseLong throw.
     */
    private void updateLimits() {
        LogConfig manualConfig = SdkState.getInstance().getLogConfig();

        long user_max = Long.parseLong(manualConfig.getThresholdDebugPicDayMax().get(1));
        long auto_max = Long.parseLong(manualConfig.getThresholdExceptionPicDayMax().get(1));

        long manual = Math.max(Math.min(user_max, 100L), 10L);//单位MB
        long auto = Math.max(Math.min(auto_max, 50L), 0L); //单位MB
        List<String> thresholdDebugPicDayMax = manualConfig.getThresholdDebugPicDayMax();
        thresholdDebugPicDayMax.set(1,String.valueOf(manual));
        manualConfig.setThresholdDebugPicDayMax(thresholdDebugPicDayMax);
        List<String> thresholdExceptionPicDayMax = manualConfig.getThresholdExceptionPicDayMax();
        thresholdExceptionPicDayMax.set(1,String.valueOf(auto));
        manualConfig.setThresholdExceptionPicDayMax(thresholdExceptionPicDayMax);
        boolean isDebugUpper, isExceptionUpper;
        isDebugUpper = (long) Preferences.getValue(context, "Manual_CAPTURE_SIZE", 0L) >= manual * 1024L * 1024L;
        isExceptionUpper = (long) Preferences.getValue(context, "AUTO_CAPTURE_SIZE", 0L) >= auto * 1024L * 1024L;
        upperLimitReached = isDebugUpper && isExceptionUpper;
        Logger.d("ImgBase64 isUpperLimit:" + upperLimitReached);
        Logger.d("logConfig" + manualConfig.toString() + "manualCaptureSize:" + manual + " autoCaptureSize:" + auto + " ");

    }

    private void initCamera() throws CameraAccessException {
        updateLimits();
        Logger.i("init camera...");
        // A fresh init clears the released state left by an earlier stop.
        released = false;
        if (cameraManager == null) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
        String[] ids = cameraManager.getCameraIdList();
        if (ids.length <= 0) {
            EventBus.getDefault().post(new EventMessage(SdkException.StatusCode.NO_CAMERA.ordinal()));
            return;
        }
        // Always uses the first listed camera; with no cameras, a NO_CAMERA event is posted and
        // init stops.
        cameraId = ids[0];

        cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        StreamConfigurationMap map = cameraCharacteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        CameraConfig param;

        // Nothing is opened without a camera config; a later CAMERA_CONFIG change runs this again.
        if ((param = SdkState.getInstance().getCameraConfig()) != null) {
            currentIso = param.iso;
            exposureTime = param.exposure;
            focusDistance = param.focus;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("outside parameter [");
            stringBuffer.append(currentIso * 1e-3);
            stringBuffer.append(",");
            stringBuffer.append(exposureTime * 1e-3);
            stringBuffer.append(",");
            stringBuffer.append(focusDistance * 1e-3);
            stringBuffer.append("]");
            LogManager.logInfo(2, stringBuffer.toString());
            mMaxISO = currentIso;
            // The lower ISO bound is the upper minus nine tenths, in integer math. For example,
            // 800 gives 800 - 720 = 80, and 15 gives 15 - 13 = 2.
            mMinISO = mMaxISO - (9 * mMaxISO / 10);
            outputSize = new Size(param.width, param.height);
            Logger.w("OutputSize:" + outputSize.toString() + " contains:");
            // An exact size match is kept; otherwise findBestSize picks from the supported YUV
            // sizes.
            boolean contains = Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)).contains(outputSize);
            if (!contains) {
                outputSize = findBestSize(map.getOutputSizes(ImageFormat.YUV_420_888), outputSize);
            }
            Logger.w("OutputSize:" + outputSize.toString() + " contains:" + contains);
            // The listener learns the final size before the camera is opened.
            this.resultCallback.onSizeChosen(outputSize, ImageFormat.YUV_420_888);
            loadIsoRange();
            resume();
        }
    }

    private void skipOpen() {

    }


    private void clearDataAndTasks() {
        Logger.i("clearDataRemoveTasks@@@~~~");
        removeDetectTasks();
        releaseCamera();
    }


    /**
     * Clears only the camera-thread queue; detect tasks are removed in stop.
     */
    private void removeDetectTasks() {
        if (backgroundHandler != null) {
            backgroundHandler.removeMessages(0);
            backgroundHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears the native frame queue, then waits for the lock so an open still in flight finishes
     * first. The session and device are closed, and the reader is closed only when no frame is
     * being processed. Counters and debug capture are reset afterwards.
     */
    private void releaseCamera() {
        JniUtil.clearImageQueue();
        try {
            cameraLock.acquire();
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (!processing) {
                closeImageReader();
            }

        } catch (InterruptedException e) {
            LogManager.logInfo(2, "Interrupted while trying to lock camera closing." + e.toString());
        } finally {
            cameraLock.release();
        }
        captureSession = null;
        cameraOpened = false;
        frameCounter = 0;
        debugCapture = false;
        frameDurationMs = 0L;
        Logger.i("release: 拍照线程结束了 ");
    }

    final void closeImageReader() {
        // Can be reached from the camera, detect and stop paths; the null check makes a second
        // call do nothing.
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    @Override
    public void start() throws SdkException {
        // The listener is registered before the ready check, so a later CAMERA_CONFIG change can
        // still start the camera.
        SdkState.getInstance().addListener(this);
        configEnabled = SdkState.getInstance().cameraReady;
        if(this.configEnabled){
            try {
                initCamera();
            } catch (CameraAccessException e) {
                Logger.logException(e);
                LogManager.logInfo(6, "SdkException:" + SdkException.StatusCode.CAMERA_ACCESS_EXCEPTION.name());
                // Access failures during init are logged and rethrown as SdkException with the
                // camera-access code.
                throw new SdkException(SdkException.StatusCode.CAMERA_ACCESS_EXCEPTION.ordinal());
            }
        }

    }

    /**
     * Returns the first supported size whose pixel area equals the requested one, so a different
     * aspect can match. For example, 960x960 (921,600 pixels) matches 1280x720. Without a match,
     * it returns the largest area seen, or null for an empty array.
     */
    Size findBestSize(Size[] sizes, Size current) {
        Size afterSize = null;
        for (Size size : sizes) {
            if (afterSize == null) {
                afterSize = size;
            } else if (afterSize.getWidth() * afterSize.getHeight() < size.getWidth() * size.getHeight()) {
                afterSize = size;
            }
            Logger.i("getDetectFrame support pic width: " + size.getWidth() + ",support pic  Height: " + size.getHeight());
            if (size.getHeight() * size.getWidth() == current.getWidth() * current.getHeight()) {
                return size;
            }
        }
        if (afterSize != null) {
            Logger.i("适配得到的分辨率：" + afterSize.toString());
        }
        return afterSize;
    }

    public void resume() {
        // Opens only when no preview view has been set and the camera is not already open. Threads
        // and the ISO listener are set up in every case.
        boolean shouldOpen = textureView == null && !cameraOpened;
        Logger.i("onResume:" + shouldOpen);
        startBackgroundThread();
        JniUtil.addCameraParamsListener(isoListener);
        if (!released) {
            if (shouldOpen) {
                openCameraIfPermitted();
            } else {
                skipOpen();
            }
        }
    }

    @Override
    public void stop() {
        Logger.i("stopAll@@");
        // Flags are set first so frame and detect code already running see the release and stop
        // touching the reader.
        sessionClosing = true;
        sessionClosed = true;
        released = true;
        textureView = null;
        imageQueue.clear();
        featureQueue.clear();
        JniUtil.removeCameraParamsListener();
        SdkState.getInstance().removeListener(this);
        // Pending detect tasks are dropped, and then the detect thread is drained and joined.
        if (detectHandler != null) {
            detectHandler.removeMessages(0);
            detectHandler.removeCallbacksAndMessages(null);
        }
        if (detectThread != null) {
            detectThread.quitSafely();
            try {
                detectThread.join();
                detectThread = null;
                detectHandler = null;
            } catch (InterruptedException e) {
                Logger.logException(e);
            } finally {
                // Camera release and background-thread shutdown sit inside the detect-thread
                // branch, so they run only when a detect thread exists.
                clearDataAndTasks();
                stopBackgroundThread();
            }
        }
    }

    @Override
    public void setPreview(@NonNull TextureView textureView) {
        // The view is only stored; while it is set, resume does not open the camera.
        this.textureView = textureView;

    }

    @Override
    public AltavioManager.STATUS getStatus() {
        // FINISH until initCamera has fetched the camera manager; after that, PREVIEWING when
        // opened and not released, otherwise READY.
        if (cameraManager != null) {
            return cameraOpened && !released ? AltavioManager.STATUS.STATUS_PREVIEWING : AltavioManager.STATUS.STATUS_READY;
        } else {
            return AltavioManager.STATUS.STATUS_FINISH;
        }
    }

    @Override
    public void onStateChanged(SdkState.StateListener.ChangeType type) {
        Logger.i("ASYN_EVENT notice:");
        // The assignment sets configEnabled to whether this change is CAMERA_CONFIG, so any other
        // change type clears it. Only a config change runs init again.
        if (this.configEnabled = type.equals(SdkState.StateListener.ChangeType.CAMERA_CONFIG)) {
            try {
                initCamera();
            } catch (CameraAccessException e) {
                Logger.logException(e);
            }
        }
    }


}
