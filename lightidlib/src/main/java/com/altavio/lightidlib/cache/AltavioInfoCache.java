/*
 * Caches per-frame light-code detection records keyed by inner index and pairs them with a
 * streaming remote decoder. Frames enter through detectWithCache or detectRegistered. A frame
 * whose image changed is sent through GrpcActiveServer, and each DecodeResponse that arrives on
 * the stream observer is matched back to its cached record by sequence, merged in by
 * applyNetworkResult and handed to LogManager. The shared infoCache, the per-index failure
 * counters and the unanswered-request counter tie the two paths together. setServerAddress opens
 * the stream, and detectWithCache also opens it once an address is known.
 */
package com.altavio.lightidlib.cache;

import app.measure.proto.DecodeResponse;
import app.measure.proto.Insets;
import app.measure.proto.SizeSetting;
import app.measure.proto.Vector3Message;

import android.util.LruCache;

import com.altavio.lightidlib.broadcast.NetStateChangeReceiver;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.engine.QCMCoordinateInfo;
import com.altavio.lightidlib.engine.QCMCoordinateInfos;
import com.altavio.lightidlib.engine.QCMEulerAngInfos;
import com.altavio.lightidlib.engine.AltavioStatus;
import com.altavio.lightidlib.engine.SdkException;
import org.greenrobot.eventbus.EventBus;
import com.altavio.lightidlib.eventbus.EventMessage;
import com.altavio.lightidlib.log.LogManager;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.jni.BaseAltavioInfo;
import com.altavio.lightidlib.network.retrofit.model.LidListResModel;

import io.grpc.stub.StreamObserver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AltavioInfoCache {
    /**
     * Remote decode time in milliseconds per sequence. It is written only by the first response
     * for that sequence, while the sequence stays among the 10 most recent entries.
     */
    public static LruCache<Integer, Long> decodeTimeCache = new LruCache<>(10);
    private static AltavioInfoCache instance;
    /**
     * Holds at most 100 records and evicts the least recently used, after which a late response
     * for that index only logs "cache is null".
     */
    private volatile LruCache<Integer, BaseAltavioInfo> infoCache = new LruCache<>(100);
    /**
     * Counts null-buffer frames per inner index. A frame with a buffer resets it, and it is
     * removed after reporting at 64.
     */
    private Map<Integer, Integer> failureCounts = new HashMap<>();
    /**
     * Wall-clock millisecond time at which each inner index was first seen, used to time local
     * detection.
     */
    private LruCache<Integer, Long> detectStartTimes = new LruCache<>(10);

    private GrpcActiveServer detectClient = null;
    private String serverAddress;

    private StreamObserver<BaseAltavioInfo> resultObserver;

    /**
     * Requests sent since the last stream callback; onNext, onError and onCompleted each reset it
     * to 0.
     */
    private int noResponseCount = 0;

    /**
     * Creates the single shared instance on the first call.
     */
    public static AltavioInfoCache getInstance() {
        if (instance == null) {
            instance = new AltavioInfoCache();
        }
        return instance;
    }

    private AltavioInfoCache() {
    }

    /**
     * Each call destroys and replaces detectClient. A response is matched to a record by its sequence, so the
     * sequence must equal the inner index used as the infoCache key.
     */
    private void startDetectStream(String serverAddress) {
        if (detectClient != null) {
            detectClient.destroy();
        }
        // Passing this lets the client reach the cache. The observer below handles the response to
        // every request sent on this stream.
        detectClient = new GrpcActiveServer(this, serverAddress, new StreamObserver<DecodeResponse>() {
            @Override
            public void onNext(DecodeResponse value) {
                Logger.debug("grpc detect2 function DecodeRet:" + value.getSequence());
                // 复位无应答计数
                noResponseCount = 0;
                if (value == null) {
                    Logger.debug("grpc onNext DecodeRet is null.");
                    return;
                }
                int id = value.getSequence();
                long endTime = System.nanoTime();
                // Only the first response for a sequence stores a time, so repeated responses keep
                // the earliest measurement.
                if (decodeTimeCache.get(id) == null) {
                    // 添加码到缓存的时间, 毫秒, 网络解码时间
                    long consumStartTime = GrpcActiveServer.requestTimes.get(id);
                    // Dividing the nanoTime difference by 1000 twice gives milliseconds, e.g.
                    // 250,000,000 ns becomes 250 ms. requestTimes must hold a System.nanoTime()
                    // value for this id.
                    long consumEndTime = (endTime - consumStartTime) / 1000 / 1000;
                    decodeTimeCache.put(id, consumEndTime);
                }
                BaseAltavioInfo lightInfo = infoCache.get(id);
                // A lid of 0 means no code was decoded, so such responses are only logged.
                if (lightInfo != null && value.getLid() != 0) {
                    // timeNetworkDecode stays zero until the first response fills it, so the time
                    // and the log line are recorded once per cached record.
                    if (lightInfo.timeNetworkDecode == 0) {
                        lightInfo.timeNetworkDecode = decodeTimeCache.get(id);
                        SizeSetting header = value.getHeader();
                        String message = String.format("ID:%s. net decode time=%sms StructIndex=%d", value.getLid() + "", lightInfo.timeNetworkDecode + "", header.getSize());
                        LogManager.logInfo(3, message);
                        Logger.debug("altavioInfo.decode:" + header.getSize());
                    }

                    // 网络应答合并更新至信息辑
                    applyNetworkResult(value, lightInfo);
                    // 发布最终的码信息
                    publishInfo(lightInfo);
                } else if (value.getLid() == 0) {
                    Logger.debug("grpc detect2 value.getLid() == 0");
                } else {
                    Logger.debug("grpc detect2 cache is null");
                }
            }

            @Override
            public void onError(Throwable t) {
                noResponseCount = 0;
                Logger.info("grpc detect2 onError:" + t.toString());
                if (resultObserver != null) {
                    resultObserver.onError(t);
                }
                // An internet error event is posted only while the receiver reports no
                // connectivity; otherwise the error is just forwarded.
                if (detectClient != null && !NetStateChangeReceiver.connected) {
                    EventBus.getDefault().post(new EventMessage(SdkException.StatusCode.INTERNET_ANOMALY.ordinal()));
                }

            }

            @Override
            public void onCompleted() {
                Logger.debug("grpc detect2 test onCompleted:");
                if (resultObserver != null) {
                    resultObserver.onCompleted();
                }
                if (detectClient != null) {
                    // Clears the client's stored requests once the server ends the stream.
                    detectClient.clearRequestCache();
                }
                noResponseCount = 0;
            }
        });

    }

    /**
     * Writes a server result into the cached record in place, using the header size as the struct
     * index. A value of -1 marks the code NOT_REGISTERED. Otherwise, with a valid positioning
     * area, the first coordinate entry with the same size index supplies the reverse position, and
     * an invalid area gives INVALID_POSITION. Position, angles, lid and the valid flag are written
     * in every case, so frames merged from this record later count as decoded.
     */
    private void applyNetworkResult(DecodeResponse decodeResponse, BaseAltavioInfo info) {
        int structIndex = decodeResponse.getHeader().getSize();
        List<QCMCoordinateInfo> coordinateInfoList = info.getCoordinateInfoList();
        if (structIndex == -1) {
            info.setAltavioStatus(AltavioStatus.NOT_REGISTERED);
        } else {
            if (info.isPositioningAreaValid()) {
                for (QCMCoordinateInfo coordinateInfo : coordinateInfoList) {
                    if (coordinateInfo.getLidSizeIndex() == structIndex) {
                        info.setReversePosition(coordinateInfo);
                        break;
                    } else {
                        Logger.debug("no support altavio struct index! now=" + structIndex + "local struct index " + coordinateInfo.getLidSizeIndex()
                                + " :" + coordinateInfo.getLidSizeIndex());
                    }
                }

            } else {
                info.setAltavioStatus(AltavioStatus.INVALID_POSITION);
            }
        }

        info.setAltavioStructindex(structIndex);
        Insets position = decodeResponse.getPosition();
        QCMCoordinateInfos qcmCoordinateInfos = new QCMCoordinateInfos();
        qcmCoordinateInfos.setLatitude(position.getLatitude());
        qcmCoordinateInfos.setLongitude(position.getLongitude());
        qcmCoordinateInfos.setAltitude(position.getAltitude());
        qcmCoordinateInfos.setHeight(position.getHeight());
        Vector3Message meta = decodeResponse.getMeta();
        QCMEulerAngInfos qcmEulerAngInfos = new QCMEulerAngInfos();
        // Roll, pitch and yaw come from the z, y and x components respectively.
        qcmEulerAngInfos.setRoll(meta.getZ());
        qcmEulerAngInfos.setPitch(meta.getY());
        qcmEulerAngInfos.setYaw(meta.getX());
        info.setAltavioPosition(qcmCoordinateInfos);
        info.setEulerAngInfos(qcmEulerAngInfos);
        info.setAltavio(decodeResponse.getLid());
        info.setAltavioValid(true);

        // The record is looked up again by sequence, so this log relies on it still being in
        // infoCache.
        Logger.debug("grpc detect2 refreshAltavioData:" + infoCache.get(decodeResponse.getSequence()).getAltavio());
    }

    private void publishInfo(BaseAltavioInfo detectInfo) {
        LogManager.getInstance().recordDetect(detectInfo);
    }

    /**
     * Each call adds one for the index. The 64th call since the last reset posts IMAGE_LOW_QUALITY
     * and removes the counter, so the report repeats every 64 low-quality frames: 63 calls leave
     * the count at 63, and the next call posts the event.
     */
    private void recordLowQuality(int id) {
        int failureCount = 0;
        if (failureCounts.containsKey(id)) {
            failureCount = failureCounts.get(id);
        }
        failureCount++;
        failureCounts.put(id, failureCount);
        if (failureCount >= 64) {
            EventMessage eventMessage = new EventMessage();
            eventMessage.statusCode = SdkException.StatusCode.IMAGE_LOW_QUALITY.ordinal();
            EventBus.getDefault().post(eventMessage);
            failureCounts.remove(id);
        }

    }

    /***
     * Caches the first detection of an inner index; for a changed image, requests remote decoding
     * and merges the detection with the cached info. Returns null when nothing was cached yet.
     */
    private BaseAltavioInfo detectLocally(BaseAltavioInfo detectInfo) {
        int id = detectInfo.getInnerIndex();
        // 记录开始时间
        Long startTime = detectStartTimes.get(id);
        // Only the first sighting stores a time. startTime stays null on that call, so no
        // detection time is computed then.
        if (startTime == null) {
            // add cache start time
            detectStartTimes.put(id, System.currentTimeMillis());
        }
        BaseAltavioInfo cacheInfo = infoCache.get(id);
        if (cacheInfo == null) {
            if (detectInfo.getBuf() != null) {
                // A time is taken only when an earlier call saw this index but cached nothing. For
                // example, a first frame at 1000 ms with no buffer and a second at 1400 ms with
                // one give timeDetection 400.
                if (startTime != null && detectInfo.timeDetection == 0) {
                    detectInfo.timeDetection = System.currentTimeMillis() - startTime;
                    boolean isValid = detectInfo.isPositioningAreaValid();
                    String message = String.format("ID:%s. local detection time=%sms areaValid=%d", detectInfo.getAltavio() + "", detectInfo.timeDetection + "", isValid ? 1 : 0);
                    detectInfo.setAltavioStatus(AltavioStatus.NOT_DETECTED);
                    LogManager.logInfo(3, message);
                }
                infoCache.put(id, detectInfo);
            }
            // Returning null tells detectWithCache that no cached result exists yet for this
            // index.
            return null;
        }
        boolean isImageChange = !Arrays.equals(detectInfo.getBuf(), cacheInfo.getBuf());
        boolean isCacheInfoBufValid = cacheInfo.getBuf() != null;
        boolean isDetectInfoBufValid = detectInfo.getBuf() != null;
        // A request is made only when both buffers exist and differ, that is, when the image
        // changed since the cached frame.
        if (isDetectInfoBufValid && isCacheInfoBufValid && isImageChange) {
            if (detectClient != null) {
                // Remote decoding
                boolean detect = false;
                // Only frames whose local lid is positive are sent. checkServerResponse then
                // counts the request as awaiting an answer.
                if (detectInfo.getAltavio() > 0) {
                    Logger.debug("grpc onnext local id = 0,return.");
                    detect = detectClient.handleRequest(detectInfo);
                }
                if (detect) {
                    checkServerResponse(detectInfo);
                }
            }
        }
        // Returns detectInfo itself after merging, not the cached object.
        return mergeInfo(detectInfo, cacheInfo);
    }

    // 本地缓存信息更新
    private BaseAltavioInfo mergeInfo(BaseAltavioInfo detectInfo, BaseAltavioInfo cacheInfo) {
        List<QCMCoordinateInfo> coordinateInfoList;
        QCMCoordinateInfo qcmCoordinateInfo = null;
        if (detectInfo.getBuf() != null && !Arrays.equals(detectInfo.getBuf(), cacheInfo.getBuf())) {
            cacheInfo.setBuf(detectInfo.getBuf());
            cacheInfo.setQcmPosX(detectInfo.getQcmPosX());
            cacheInfo.setQcmPosY(detectInfo.getQcmPosY());
            cacheInfo.setWidth(detectInfo.getWidth());
            cacheInfo.setHeight(detectInfo.getHeight());
            cacheInfo.setCoordinateInfoList(detectInfo.getCoordinateInfoList());
            cacheInfo.setBackgroundWidth(detectInfo.getBackgroundWidth());
            cacheInfo.setBackgroundHeight(detectInfo.getBackgroundHeight());
        }
        detectInfo.setAltavio(cacheInfo.getAltavio());
        detectInfo.setAltavioValid(cacheInfo.isAltavioValid());
        int lightStructindex = cacheInfo.getAltavioStructindex();
        Logger.info("lightStructindex:" + lightStructindex);
        if (detectInfo.getAltavio() != 0) {
            coordinateInfoList = detectInfo.getCoordinateInfoList();
            if (lightStructindex != -1) {
                for (QCMCoordinateInfo coordinateInfo : coordinateInfoList) {
                    Logger.debug("coordinateInfoList lightStructindex:" + coordinateInfo.getLidSizeIndex());
                    if (coordinateInfo.getLidSizeIndex() == lightStructindex) {
                        qcmCoordinateInfo = coordinateInfo;
                        detectInfo.setReversePosition(qcmCoordinateInfo);
                    }
                }
                if (detectInfo.isPositioningAreaValid()) {
                    detectInfo.setAltavioStatus(AltavioStatus.READY);
                } else {
                    detectInfo.setAltavioStatus(AltavioStatus.INVALID_POSITION);
                }
            } else {
                detectInfo.setAltavioStatus(AltavioStatus.NOT_REGISTERED);
            }
        }
        detectInfo.timeNetworkDecode = cacheInfo.timeNetworkDecode;
        detectInfo.timeDetection = cacheInfo.timeDetection;
        Logger.info("altavioInfo.decode:" + detectInfo.timeNetworkDecode);
        return detectInfo;
    }

    /**
     * @return 获得注册过的码
     */
    private BaseAltavioInfo resolveStructIndex(BaseAltavioInfo detectInfo) {
        int id = detectInfo.getInnerIndex();
        BaseAltavioInfo cacheInfo = infoCache.get(id);
        if (cacheInfo == null && detectInfo.getAltavio() != 0) {
            List<LidListResModel.DataBean> dataBeansLightId = SdkState.getInstance().getDataBeans();
            if (dataBeansLightId != null) {
                for (LidListResModel.DataBean dataBeans : dataBeansLightId) {
                    if (dataBeans.getLightId() == detectInfo.getAltavio()) {
                        Logger.info("setAltavioStructindex:" + dataBeans.getDimensionId());
                        detectInfo.setAltavioStructindex(dataBeans.getDimensionId());
                    }

                }
            }
            infoCache.put(id, detectInfo);
            return null;
        }
        if (cacheInfo != null) {
            mergeInfo(detectInfo, cacheInfo);
        }
        return detectInfo;
    }

    /**
     * 初始化地址
     */
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
        // Each call tears down any current client and opens a new stream to this address.
        startDetectStream(serverAddress);
    }

    public void setResultObserver(StreamObserver<BaseAltavioInfo> resultObserver) {
        this.resultObserver = resultObserver;
    }

    /**
     * Completes the current observer before dropping it, so later stream callbacks are no longer
     * forwarded.
     */
    public void closeResultObserver() {
        if (resultObserver != null) {
            resultObserver.onCompleted();
        }
        resultObserver = null;
    }

    /**
     * Returns a cached, validly decoded result when one exists. Otherwise it starts a remote
     * decode and returns null, and the result arrives later through onNext.
     */
    public BaseAltavioInfo detectWithCache(BaseAltavioInfo detectInfo) {
        BaseAltavioInfo cacheInfo = detectLocally(detectInfo);
        // detectLocally returns the same object it was given, so both buffers here come from one
        // object and isEqual is true whenever cacheInfo is non-null. The early return then rests
        // on the validity copied from the cache.
        int[] bufferOne = cacheInfo != null ? cacheInfo.getBuf() : null;
        int[] bufferTwo = detectInfo.getBuf();
        boolean isEqual;
        if (bufferOne == null || bufferTwo == null) {
            isEqual = true;
        } else {
            isEqual = Arrays.equals(bufferOne, bufferTwo);
        }
        boolean isCacheInfoValid = cacheInfo != null && cacheInfo.isAltavioValid();
        // Returns the local cache info if the light code is available
        if (isCacheInfoValid && isEqual) {
            return cacheInfo;
        }
        int id = detectInfo.getInnerIndex();
        // Reopens the stream when an address is known but no client exists.
        if (detectClient == null && serverAddress != null) {
            startDetectStream(serverAddress);
        }
        if (detectClient != null && detectInfo.getBuf() != null) {
            failureCounts.remove(id);
            boolean detect = false;
            if (detectInfo.getAltavio() > 0) {
                // The cached record's lid is cleared so it waits for the server; onNext then fills
                // it in through applyNetworkResult.
                detectInfo.setAltavio(0);
                infoCache.put(id, detectInfo);
                Logger.debug("grpc onnext local id = 0,return.");
                detect = detectClient.handleRequest(detectInfo);
            }
            if (detect) {
                checkServerResponse(detectInfo);
            }
        } else if (detectInfo.getBuf() == null) {
            recordLowQuality(id);
        }
        return null;
    }


    /**
     * Called after each sent request. When 10 requests have gone unanswered, the next call posts
     * SERVER_ANOMALY, marks this frame NOT_DECODED and restarts the count. For example, calls 1 to
     * 10 raise the count to 10, and call 11 raises the event.
     */
    public void checkServerResponse(BaseAltavioInfo detectInfo) {
        if (noResponseCount >= 10) {
            LogManager.logInfo(6, "detect success,but Continuous Request NoResponse size >=10");
            LogManager.logDebug(6, "SdkException:" + SdkException.StatusCode.SERVER_ANOMALY.name() + " in grpc");
            EventBus.getDefault().post(new EventMessage(SdkException.StatusCode.SERVER_ANOMALY.ordinal()));
            noResponseCount = 0;
            detectInfo.setAltavioStatus(AltavioStatus.NOT_DECODED);
        } else {
            Logger.info("grpc detect success,ContinuousRequestNoResponse++");
            noResponseCount++;

        }
    }

    public void cancelRequest() {
        if (detectClient != null) {
            // The field keeps the destroyed client, so detectWithCache does not reopen the stream
            // by itself; setServerAddress does.
            detectClient.destroy();
        }
    }

    /**
     * Returns detectInfo in every case, merged with its cached record when one exists. When a
     * record comes back but is not yet valid, a missing buffer counts as a low-quality frame and a
     * present one clears that count.
     */
    public BaseAltavioInfo detectRegistered(BaseAltavioInfo detectInfo) {
        // 获得注册过的码
        BaseAltavioInfo cacheInfo = resolveStructIndex(detectInfo);
        if (cacheInfo != null && !cacheInfo.isAltavioValid()) {
            int id = detectInfo.getInnerIndex();
            if (detectInfo.getBuf() == null) {
                // 图像质量较低，等待重新识别
                recordLowQuality(id);
            } else {
                // 去除之前请求去除失败次数
                failureCounts.remove(id);

            }
        }
        return detectInfo;
    }
}
