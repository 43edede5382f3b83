/*
 * Singleton bridge between a camera controller and the app's AltavioCallBack. prepare picks
 * CameraController2 or CameraController, and that controller reports the chosen frame size and
 * then per-frame result lists through resultListener. For each frame, onResults decodes every raw
 * BaseAltavioInfo through AltavioInfoCache, turns it into an AltavioInfo with frame-relative icon
 * coordinates, and hands the rebuilt infoList to the callback. Alongside this it keeps a 32-frame
 * window of inner indexes that drives a DEFAULT/START state machine, statistics log lines, an
 * 8-second no-ID timeout and a one-time instability check. stop and close clear that tracking
 * state, and close also drops the singleton.
 */
package com.altavio.lightidlib.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.LruCache;
import android.util.Size;
import android.view.TextureView;

import com.altavio.lightidlib.Flags;
import com.altavio.lightidlib.NetworkStatus;
import com.altavio.lightidlib.cache.GrpcActiveServer;
import com.altavio.lightidlib.cache.AltavioInfoCache;
import com.altavio.lightidlib.engine.QCMCoordinateInfo;
import com.altavio.lightidlib.engine.QCMRelativeCoordinates;
import com.altavio.lightidlib.engine.QCMVector3;
import com.altavio.lightidlib.engine.AltavioInfo;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.engine.SdkException;
import com.altavio.lightidlib.interfaces.AltavioCallBack;
import com.altavio.lightidlib.jni.BaseAltavioInfo;
import com.altavio.lightidlib.log.LogManager;
import com.altavio.lightidlib.util.DeviceInfo;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.Preferences;
import com.altavio.lightidlib.util.StringFormatter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * Implements CallbackCameraController by forwarding preview, start, stop and status calls to
 * whichever engine prepare created; before prepare, start is queued while setPreview is dropped.
 */
public class AltavioDetector implements CallbackCameraController {
    /**
     * True only when the first listed camera reports at least LIMITED hardware level; stays false
     * if the camera manager is missing or camera access fails.
     */
    private boolean supportsCamera2;
    /**
     * Combines supportsCamera2 with the SDK level check; prepare reads it to decide whether
     * CameraController2 may be used.
     */
    private boolean camera2Enabled;
    private AltavioCallBack callback;
    private Context context;
    private CameraController3 engine;
    /**
     * Rebuilt on every frame by onResults and passed to the callback; as a copy-on-write list, an
     * iterator a reader already holds keeps seeing the snapshot from when it was created.
     */
    volatile List<AltavioInfo> infoList = new CopyOnWriteArrayList<>();
    /**
     * Set by getInstance on first use and cleared by close.
     */
    private static AltavioDetector instance;
    /**
     * Set when start is called before prepare has created an engine; prepare then replays start
     * once and clears it.
     */
    private boolean startPending = false;
    /**
     * Fetched from AltavioInfoCache on the first decode and cleared by close, so it is fetched
     * again after a restart.
     */
    private AltavioInfoCache decoder;
    /**
     * Set by the controller through onSizeChosen; buildAltavioInfo divides by it, so it must be
     * set before the first result arrives.
     */
    private Size frameSize;

    /**
     * The icon position always comes from the raw result, while every other field comes from the
     * decoded info when there is one. X is divided by the frame height and Y by the frame width,
     * so the frame's dimensions are used swapped relative to the axes.
     */
    private AltavioInfo buildAltavioInfo(BaseAltavioInfo baseAltavioInfo, BaseAltavioInfo original) {
        AltavioInfo altavioInfo = new AltavioInfo();

        float xPercent = original.getQcmPosX() / frameSize.getHeight();
        float yPercent = original.getQcmPosY() / frameSize.getWidth();
        Logger.debug("generateAltavioInfo: xPercent:" + xPercent + " yPercent:" + yPercent);
        altavioInfo.setIconPosInCameraFrameX(xPercent);
        altavioInfo.setIconPosInCameraFrameY(yPercent);
        if (baseAltavioInfo != null) {
            copyInfo(baseAltavioInfo, altavioInfo);
        } else {
            copyInfo(original, altavioInfo);
        }

        return altavioInfo;

    }

    /**
     * Copies fields one by one; the rotation and translation vectors are assigned as the getters
     * return them, not copied here.
     */
    private void copyInfo(BaseAltavioInfo baseAltavioInfo, AltavioInfo altavioInfo) {
        altavioInfo.altavio = baseAltavioInfo.getAltavio();
        altavioInfo.setQcmPosX(baseAltavioInfo.getQcmPosX());
        altavioInfo.setQcmPosY(baseAltavioInfo.getQcmPosY());
        altavioInfo.x = baseAltavioInfo.x;
        altavioInfo.y = baseAltavioInfo.y;
        altavioInfo.z = baseAltavioInfo.z;
        altavioInfo.mRotaionInfos = baseAltavioInfo.getRotationVector();
        altavioInfo.mTranslationInfos = baseAltavioInfo.getTranslationVector();
        // Reported valid only when the area is valid and a pose was also solved, so a valid area
        // without a pose reads as invalid to the app.
        altavioInfo.isPositioningAreaValid = baseAltavioInfo.isPositioningAreaValid() && baseAltavioInfo.isPoseStatus;
        altavioInfo.timeDetection = baseAltavioInfo.timeDetection;
        altavioInfo.timeNetworkDecode = baseAltavioInfo.timeNetworkDecode;
        altavioInfo.isDetected = baseAltavioInfo.isDetected;
        altavioInfo.altavioStatus = baseAltavioInfo.getAltavioStatus();
    }

    private void resetOnStop() {
        resetState();
    }

    /**
     * Returns the state machine to DEFAULT and clears the window and all counters, so the next
     * START logs its first-ID and first-position lines again. It also zeroes the shared
     * GrpcActiveServer.requestCount and leaves unstable, positionTimes, maxInterval and the miss
     * counts as they are.
     */
    private void resetState() {
        state = NetworkStatus.DEFAULT;
        if (activeWindow != null) activeWindow.clear();
        activeFrameCounts = 0;
        full32FrameCounts = 0;
        hasIdCounts = 0;
        hasPositionCounts = 0;
        frameIndexStart = 0;
        GrpcActiveServer.requestCount = 0; // 解码网络请求次数
        timeoutStart = 0; // 超时开始计时
    }

    /**
     * Counts the window entries that are not -1, i.e. frames that had at least one result, and as
     * side effects updates maxInterval, leadingMisses, trailingMisses and full32FrameCounts. On an
     * empty window it returns 0 before touching any of them, so they keep their previous values.
     */
    private int countActive() {
        int checkWindowCount = 32;
        int checkWindowFirst8 = 8;
        int leftBound = 24; // 32 -8
        int active = 0;
        if (activeWindow.isEmpty()) return active;
        int windowIndex = 0;
        // min uses 0 as its unset marker, so an index of 0 is replaced by the next non-zero hit;
        // for example, indexes 0, 3 and 7 give min 3, max 7 and maxInterval 4.
        int min = 0, max = 0;
        for (Integer ix : activeWindow) {
            if (ix != -1) {
                active++;
                max = Math.max(max, ix);
                if (min == 0) min = ix;
                else min = Math.min(min, ix);
            }
            // windowIndex is the 1-based position of the entry just read, oldest first.
            windowIndex++;
            // 更新前后分段无识别帧计数（仅在满窗口时有意义）
            if (activeWindow.size() == checkWindowCount) {
                if (windowIndex <= checkWindowFirst8) {
                    if (ix == -1) leadingMisses++;
                    else leadingMisses = 0;
                }
                if (windowIndex >= leftBound + 1) {
                    if (ix == -1) trailingMisses++;
                    else trailingMisses = 0;
                }
            } else {
                // A window that is not yet full forces both counts back to 0.
                leadingMisses = 0;
                trailingMisses = 0;
            }
        }
        // Spread between the highest and lowest hit inner index; a window holding only misses
        // leaves both at 0 and the spread at 0.
        maxInterval = max - min;
        if (maxInterval >= 5) {
            Logger.debug("type=?" + "+max:" + max + " min:" + min);
        }
        // Only a window of 32 hits reaches this. onResults calls countActive once per result and
        // once more per frame, so one such frame can add more than one.
        if (active >= 32) full32FrameCounts++;
        return active;
    }

    /**
     * The decoder is fetched lazily and may return null, which buildAltavioInfo handles by falling
     * back to the raw result.
     */
    private BaseAltavioInfo decodeInfo(BaseAltavioInfo original) {
        if (decoder == null) {
            decoder = AltavioInfoCache.getInstance();
        }

        BaseAltavioInfo baseAltavioInfo;
        if (!Flags.ZXING_ENABLE) {
            baseAltavioInfo = decoder.detectWithCache(original);
        } else {
            baseAltavioInfo = decoder.detectRegistered(original);
        }
        return baseAltavioInfo;
    }

    /**
     * Creates the singleton lazily on first call; later contexts are ignored until close clears
     * the instance. If construction throws SdkException because no camera is listed, no instance
     * is stored.
     */
    public static AltavioDetector getInstance(Context context) throws SdkException {
        if (instance == null) {
            instance = new AltavioDetector(context);
        }
        return instance;
    }

    /**
     * Probes only the first camera ID. Having no camera throws NO_CAMERA, while a null
     * CameraManager or a CameraAccessException is only logged and leaves supportsCamera2 false, so
     * prepare falls back to CameraController.
     */
    private AltavioDetector(Context context) throws SdkException {
        this.context = context;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                String[] cameraIdList = manager.getCameraIdList();
                if (cameraIdList.length <= 0) {
                    LogManager.logInfo(2, "cameraIdList is null .");
                    throw new SdkException(SdkException.StatusCode.NO_CAMERA.ordinal());
                }
                supportsCamera2 = isLevelSupported(manager.getCameraCharacteristics(cameraIdList[0]), CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
            } else {
                LogManager.logInfo(2, "manager is null .");
            }

        } catch (CameraAccessException e) {
            Logger.error(e);
        }
        // Camera2 is considered only when DeviceInfo.isSdkAbove also accepts LOLLIPOP - 1.
        camera2Enabled = DeviceInfo.isSdkAbove(Build.VERSION_CODES.LOLLIPOP - 1) && supportsCamera2;
    }

    private void reserved() {
    }

    /**
     * LEGACY is matched only exactly, because its constant (2) is numerically above LIMITED (0)
     * and FULL (1) although it offers less; every other level compares numerically. For example,
     * expecting LIMITED gives true on FULL (0 <= 1) and on LEVEL_3 (0 <= 3), but false on LEGACY.
     */
    static boolean isLevelSupported(final CameraCharacteristics characteristics, final int expectedLevel) {
        final int deviceLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // This first switch only logs the reported level, and runs only with debug logging on.
        if (Logger.isDebugEnabled()) {
            switch (deviceLevel) {
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                    Logger.info("Camera has LIMITED Camera2 support");
                    break;
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                    Logger.info("Camera has FULL Camera2 support");
                    break;
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                    Logger.info("Camera has LEGACY Camera2 support");
                    break;
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                    Logger.info("Camera has Level 3 Camera2 support");
                    break;
                default:
                    Logger.info("Camera has unknown Camera2 support: " + deviceLevel);
            }
        }

        switch (deviceLevel) {
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                return expectedLevel == deviceLevel;
            default:
                return expectedLevel <= deviceLevel;

        }
    }

    /**
     * The Camera2 controller is used only if the device supports it and the caller asks for it. A
     * start call made before any engine existed is replayed here.
     */
    public void prepare(boolean camera2) {

        // When Camera2 is available but not requested, the legacy CameraController is used, just
        // as on devices without Camera2.
        if (camera2Enabled && camera2) {
            engine = new CameraController2(context, resultListener);
        } else if (camera2Enabled) {
            reserved();
            engine = new CameraController(context, resultListener);
        } else {
            engine = new CameraController(context, resultListener);
        }

        // Replays a start that arrived before any engine existed; a failure here is only logged,
        // so the original caller never sees it.
        if (startPending) {
            startPending = false;
            try {
                start();
            } catch (SdkException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Last spread between the highest and lowest hit inner index computed by countActive; 5 or
     * more marks the signal unstable in onResults.
     */
    private int maxInterval;
    // 在 32 窗口中，前8帧 / 后8帧连续无识别的帧数
    private int leadingMisses;
    private int trailingMisses;

    /**
     * DEFAULT until at least 16 window entries are hits, then START; when hits drop to zero a stop
     * is logged and resetOnStop puts it back to DEFAULT.
     */
    private NetworkStatus state = NetworkStatus.DEFAULT;
    @Override
    public void setCallback(AltavioCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void clearCallback() {
        callback = null;
    }

    @Override
    public void setPreview(TextureView view) {
        // Without an engine the view is dropped rather than queued, so setPreview must come after
        // prepare.
        if (engine != null)
            engine.setPreview(view);
    }

    @Override
    public void start() throws SdkException {
        Logger.info("initCamera init ");
        // Without an engine the request is remembered and then carried out by prepare.
        if (engine != null) {
            engine.start();
        } else startPending = true;
    }

    @Override
    public void close() {
        // A stop failure is only logged, so close still clears the engine, instance and decoder.
        try {
            stop();
        } catch (SdkException e) {
            Logger.error(e);
        }
        // With the engine, singleton and decoder gone, a later getInstance and prepare start from
        // scratch.
        engine = null;
        instance = null;
        decoder = null;
    }

    @Override
    public void stop() throws SdkException {
        // Statistics are reset before the engine is stopped, even when there is no engine.
        resetOnStop();
        if (engine != null)
            engine.stop();
    }

    @Override
    public AltavioManager.STATUS getStatus() {
        // null when prepare has not run yet or after close.
        return engine != null ? engine.getStatus() : null;
    }

    /**
     * Gates the instability block in onResults; it is set true there and nothing here sets it
     * back, so that block runs at most once per detector.
     */
    private volatile boolean unstable = false;

    /**
     * Receives the frame size and then per-frame results from the engine that prepare created;
     * every window, counter and state update happens inside onResults.
     */
    private SizeListener<BaseAltavioInfo> resultListener = new SizeListener<BaseAltavioInfo>() {
        @Override
        public void onSizeChosen(Size size, int imageFormat) {
            frameSize = size;
        }

        @Override
        public void onResults(@Nullable List<BaseAltavioInfo> altavioInfoList) {
            // Frames arriving before SdkState is configured get CONFIG_FILE_ERROR with a null list
            // and return before the window or any counter changes.
            if (!SdkState.getInstance().isConfigured()) {
                if (callback != null)
                    callback.result(SdkException.StatusCode.CONFIG_FILE_ERROR.ordinal(), null);
                return;
            }
            // Cleared on every frame, so a null or empty result list reaches the callback as an
            // empty infoList.
            infoList.clear();
            if (altavioInfoList != null && !altavioInfoList.isEmpty()) {
                activeFrameCounts++;
                long currentId = 0L;
                boolean hasId = false; // 标记标签
                boolean hasPosition = false;
                for (int i = 0; i < altavioInfoList.size(); i++) {
                    BaseAltavioInfo original = altavioInfoList.get(i);
                    // inner index
                    if (i == 0) {
                        if (activeWindow.size() == 32) {
                            activeWindow.remove();
                        }
                        activeWindow.add(original.getInnerIndex());
                    }

                    // currentId keeps the last non-zero ID seen so far in this frame.
                    if (original.getAltavio() != 0) {
                        currentId = original.getAltavio();
                    }

                    BaseAltavioInfo baseAltavioInfo = decodeInfo(original);
                    AltavioInfo altavioInfo = buildAltavioInfo(baseAltavioInfo, original);
                    // Pose status comes from the decoded info when the decoder returned one, and
                    // from the raw result otherwise.
                    boolean isPoseStatus = baseAltavioInfo != null ? baseAltavioInfo.isPoseStatus : original.isPoseStatus;
                    // Overrides the isDetected value copied in buildAltavioInfo: a result counts
                    // as detected only when its raw buffer is present.
                    altavioInfo.isDetected = original.getBuf() != null;

                    infoList.add(altavioInfo);
                    int activeCount = countActive();
                    // hasId limits the ID count to one per frame; the type 5 line is logged only
                    // if the first counted ID frame falls while state is START.
                    if (currentId != 0 && !hasId) { // 统计有ID标签统计
                        hasId = true;
                        hasIdCounts++;
                        if (state == NetworkStatus.START && hasIdCounts == 1) { // 第一次帧有ID标签触发
                            String logString = StringFormatter.format("statistics:type=%1$d first altavio ID timestamp=%2$d" +
                                            " frameIndexStart=%3$d frameIndex=%4$d activeFrameIn32Counts=%5$d activeFrameCounts=%6$d" +
                                            " full32FrameCounts=%7$d hasIDCounts=%8$d hasPositionCounts=%9$d netDecodeCounts=%10$d" +
                                            " id=%11$d  X=%12$.2f Y=%13$.2f "
                                    , 5, System.currentTimeMillis(), frameIndexStart
                                    , CameraController2.frameCounter, activeCount, activeFrameCounts, full32FrameCounts, hasIdCounts, hasPositionCounts,
                                    GrpcActiveServer.requestCount, currentId
                                    , altavioInfo.getIconPosInCameraFrameX(), altavioInfo.getIconPosInCameraFrameY());
                            Logger.debug("activeCount:" + logString);
                            LogManager.logInfo(3, logString);
                        }
                    }
                    // Only the first result with a solved pose in a frame is counted.
                    if (hasPosition) continue;
                    if (!isPoseStatus) continue;
                    hasPosition = true;
                    hasPositionCounts++;
                    if (state == NetworkStatus.START && hasPositionCounts == 1) { //第一次推算出位置
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("statistics:type=6");
                        stringBuffer.append(" first altavio Position timestamp=" + System.currentTimeMillis());
                        stringBuffer.append(" frameIndexStart=" + frameIndexStart);
                        stringBuffer.append(" frameIndex=" + CameraController2.frameCounter);
                        stringBuffer.append(" activeFrameIn32Counts=" + activeCount);
                        stringBuffer.append(" activeFrameCounts=" + activeFrameCounts);
                        stringBuffer.append(" full32FrameCounts=" + full32FrameCounts);
                        stringBuffer.append(" hasIDCounts=" + hasIdCounts);
                        stringBuffer.append(" hasPositionCounts=" + hasPositionCounts);
                        stringBuffer.append(" netDecodeCounts=" + GrpcActiveServer.requestCount);
                        stringBuffer.append(" id=" + currentId);
                        stringBuffer.append(" X=" + altavioInfo.getIconPosInCameraFrameX());
                        stringBuffer.append(" Y=" + altavioInfo.getIconPosInCameraFrameY());
                        // Reads entries 0 and 1 of the raw coordinate list, so a first-position
                        // frame needs at least two coordinate entries.
                        ArrayList<QCMCoordinateInfo> coords = original.getCoordinateInfoList();
                        QCMCoordinateInfo leftInfo = coords.get(0);
                        QCMCoordinateInfo rightInfo = coords.get(1);
                        QCMRelativeCoordinates leftPostion = leftInfo.getPositionInWorld();
                        QCMVector3 leftRotation = leftInfo.getRotationVector();
                        QCMVector3 leftTranslation = leftInfo.getTranslationVector();
                        stringBuffer.append(" P0(" + leftPostion.x + " " + leftPostion.y + " " + leftPostion.z + ")");
                        stringBuffer.append(" R0(" + leftRotation.getValue1() + " " + leftRotation.getValue2() + " " + leftRotation.getValue3() + ")");
                        stringBuffer.append(" T0(" + leftTranslation.getValue1() + " " + leftTranslation.getValue2() + " " + leftTranslation.getValue3() + ")");
                        QCMRelativeCoordinates rightPostion = rightInfo.getPositionInWorld();
                        QCMVector3 rightRotation = rightInfo.getRotationVector();
                        QCMVector3 rightTranslation = rightInfo.getTranslationVector();
                        stringBuffer.append(" P1(" + rightPostion.x + " " + rightPostion.y + " " + rightPostion.z + ")");
                        stringBuffer.append(" R1(" + rightRotation.getValue1() + " " + rightRotation.getValue2() + " " + rightRotation.getValue3() + ")");
                        stringBuffer.append(" T1(" + rightTranslation.getValue1() + " " + rightTranslation.getValue2() + " " + rightTranslation.getValue3() + ")");
                        String logString = stringBuffer.toString();
                        Logger.debug("activeCount:" + logString);
                        LogManager.logInfo(3, logString);

                    }
                }
            } else {
                // A frame with no results still moves the window by pushing -1, which is how old
                // hits age out and active falls.
                if (activeWindow.size() == 32) activeWindow.remove();
                if (state != NetworkStatus.STOP) {
                    activeWindow.add(-1);
                }
                Logger.info("activeCount not found altavio ...");
            }


            // Recomputed once the frame's entry is in place; this value drives the timeout, state
            // and instability checks below.
            int active = countActive();
            Logger.debug("activeCount:" + activeWindow.size() + " active:" + active + " checkWindowLast8:" + leadingMisses);
            // 超时没有ID
            if (hasIdCounts == 0 && state == NetworkStatus.START) {
                if (timeoutStart == 0) {
                    timeoutStart = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - timeoutStart >= 8000) {
                    String logString = StringFormatter.format("statistics:type=%1$d timeout altavio timestamp=%2$d" +
                                    " frameIndexStart=%3$d frameIndex=%4$d activeFrameIn32Counts=%5$d activeFrameCounts=%6$d" +
                                    " full32FrameCounts=%7$d hasIDCounts=%8$d hasPositionCounts=%9$d netDecodeCounts=%10$d"
                            , 3, System.currentTimeMillis(), frameIndexStart
                            , CameraController2.frameCounter, active, activeFrameCounts, full32FrameCounts, hasIdCounts, hasPositionCounts,
                            GrpcActiveServer.requestCount);
                    Logger.debug("activeCount:" + logString);
                    LogManager.logInfo(3, logString);
                    LogManager.getInstance().uploadCachedLogs();
                    timeoutStart = 0;
                }
            }

            // START needs at least 16 hits in the window, e.g. 16 of the last 32 frames;
            // frameIndexStart records the frame counter at that moment.
            if (active >= 16 && (state == NetworkStatus.DEFAULT || state == NetworkStatus.STOP)) {//开始检出图
                state = NetworkStatus.START;
                frameIndexStart = CameraController2.frameCounter;
                String logString = StringFormatter.format("statistics:type=%1$d start altavio timestamp=%2$d frameIndexStart=%3$d frameIndex=%4$d activeFrameIn32Counts=%5$d activeFrameCounts=%6$d"
                        , 2, System.currentTimeMillis(), frameIndexStart, CameraController2.frameCounter, 16, activeFrameCounts);

                Logger.debug("activeCount:" + logString);
                LogManager.logInfo(3, logString);
            } else if (active <= 0 && (state == NetworkStatus.START || state == NetworkStatus.UNSTABLE)) {
                // Reached when every window entry is -1; resetOnStop then clears the window and
                // sets state back to DEFAULT, so STOP does not last past this frame.
                state = NetworkStatus.STOP;
                String logString = StringFormatter.format("statistics:type=%1$d stop altavio timestamp=%2$d" +
                                " frameIndexStart=%3$d frameIndex=%4$d activeFrameIn32Counts=%5$d activeFrameCounts=%6$d" +
                                " full32FrameCounts=%7$d hasIDCounts=%8$d hasPositionCounts=%9$d netDecodeCounts=%10$d"
                        , 4, System.currentTimeMillis(), frameIndexStart
                        , CameraController2.frameCounter, 0, activeFrameCounts, full32FrameCounts, hasIdCounts, hasPositionCounts,
                        GrpcActiveServer.requestCount);
                Logger.debug("activeCount:" + logString);
                LogManager.logInfo(3, logString);
                resetOnStop();
            }
            // 相差>=5可视为不稳定信号。
            boolean typeOne = active >= 16 && active <= 24 && activeWindow.size() == 32;
            // typeOne means a full window with 16 to 24 hits, and window8Out drops that case when
            // 8 or more misses sit at either end. For example, 20 hits with the first 8 entries
            // missing gives typeOne true but typeOneRem false.
            boolean moreThenMaxInterval = maxInterval >= 5;
            boolean window8Out = leadingMisses >= 8 || trailingMisses >= 8;
            boolean typeOneRem = typeOne & !window8Out;
            boolean exec = (typeOneRem || moreThenMaxInterval);
            if (exec && !unstable) {
                LogManager.getInstance().uploadCachedLogs();
                // Long.parseLong throws NumberFormatException if the second configured entry is
                // not numeric, which would end onResults before the callback runs.
                long max = Long.parseLong(SdkState.getInstance().getLogConfig().getThresholdExceptionPicDayMax().get(1));
                long currentCatchSize = (long) Preferences.getValue(context, "AUTO_CAPTURE_SIZE", 0L);

                // max is multiplied by 1024*1024 before it is compared with the stored
                // AUTO_CAPTURE_SIZE, so a configured 2 compares against 2097152.
                if (currentCatchSize >= max * 1024 * 1024) {
                }
                Logger.debug("activeCount  type=3 is DetectStatus.UNSTABLE..." + typeOneRem + " moreThenMaxInterval:" + maxInterval + " length:" + activeWindow.size() + " index " + CameraController2.frameCounter);
                unstable = typeOneRem || moreThenMaxInterval;
            }

            if (callback != null) {
                if (altavioInfoList != null) {
                    for (BaseAltavioInfo baseAltavioInfo : altavioInfoList) {
                        // Scanning stops at the first result with no altavio ID, so later results
                        // in the list are skipped.
                        if (baseAltavioInfo.getAltavio() == 0) break;
                        int innerIndex = baseAltavioInfo.getInnerIndex();
                        Long cached = positionTimes.get(innerIndex);
                        // Tracks results whose positioning area is valid but which have no pose.
                        // The first sighting of each inner index stores a timestamp, and if that
                        // index is still in this state more than 1000 ms later,
                        // CameraController2's statics are set to collect 5 debug frames. The
                        // stored time is not updated here, so later frames keep comparing against
                        // the first sighting.
                        if (baseAltavioInfo.isPositioningAreaValid() && !baseAltavioInfo.isPoseStatus) {
                            if (cached == null) {
                                positionTimes.put(innerIndex, System.currentTimeMillis());
                            } else if (System.currentTimeMillis() - cached > 1000) {
                                // Skipped while a collection is already flagged, so only one is
                                // requested at a time.
                                if (CameraController2.timeoutCollect) continue;
                                CameraController2.debugEnabled = true;
                                CameraController2.debugFrameCount = 5;
                                CameraController2.timeoutCollect = true;
                                Logger.debug("ImgBase64 positioningAreaValid timeout ...");

                            } // 计算1秒超时
                        }
                    }
                }
                // The callback is checked again before delivery and receives CORRECT with the
                // current infoList, which may be empty.
                if (callback != null) {
                    callback.result(SdkException.StatusCode.CORRECT.ordinal(), infoList);
                }
            }
        }
    };
    /**
     * Keyed by inner index, holding when a valid area without a pose was first seen; at most 100
     * indexes are kept, least recently used dropped first.
     */
    private volatile LruCache<Integer, Long> positionTimes = new LruCache<>(100);
    /**
     * Up to the last 32 frames, oldest first: the first result's inner index for frames with
     * results, -1 for frames without.
     */
    private volatile Deque<Integer> activeWindow = new ArrayDeque<>(32);
    /**
     * Frames with at least one result since the last reset.
     */
    private int activeFrameCounts = 0;
    private int full32FrameCounts = 0;
    /**
     * Frames containing a non-zero ID since the last reset; while it stays 0 in START, the no-ID
     * timeout runs.
     */
    private int hasIdCounts = 0;
    /**
     * Frames with a solved pose since the last reset; its first increment during START triggers
     * the type 6 log.
     */
    private int hasPositionCounts = 0;
    /**
     * CameraController2.frameCounter value when state last entered START; it appears in every
     * statistics line.
     */
    private int frameIndexStart = 0;
    private long timeoutStart; //8s 超时无id 重启log收集上传

}
