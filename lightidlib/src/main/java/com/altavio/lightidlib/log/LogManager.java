/*
 * Collects SDK run-log messages and light-ID detection records in memory, uploads them in batches
 * through the Retrofit API, and writes them to size-capped files in the cache directory when
 * offline or when an upload fails. Each record kind uses a pair of lists: appends go to the
 * current list, and once it reaches a threshold while no upload of that kind is in flight, the
 * roles swap so the pending list can be sent. Upload entry points set a volatile in-flight flag
 * and run on TaskExecutor, and the Retrofit callbacks clear it. A HandlerThread re-triggers
 * uploads every 10 seconds, and a native log listener keeps the latest 32 native lines.
 */
package com.altavio.lightidlib.log;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altavio.lightidlib.cache.StringListListener;
import com.altavio.lightidlib.camera.SdkController;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.crash.CrashHandler;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.engine.SdkException;
import org.greenrobot.eventbus.EventBus;
import com.altavio.lightidlib.eventbus.EventMessage;
import com.altavio.lightidlib.network.ApiClient;
import com.altavio.lightidlib.network.ApiService;
import com.altavio.lightidlib.jni.BaseAltavioInfo;
import com.altavio.lightidlib.jni.JniUtil;
import com.altavio.lightidlib.network.retrofit.model.ResponseModel;
import com.altavio.lightidlib.network.retrofit.model.SDKRunLogRequestBody;
import com.altavio.lightidlib.network.retrofit.model.UserRequestBody;
import com.altavio.lightidlib.util.DeviceInfo;
import com.altavio.lightidlib.util.DirUtils;
import com.altavio.lightidlib.util.LogFileUtil;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.NetworkChecker;
import com.altavio.lightidlib.util.TaskExecutor;
import com.altavio.lightidlib.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide singleton. The static logging entry points record nothing until getInstance has
 * created it.
 */
public class LogManager {
    /**
     * Created lazily by getInstance. While it is null, logDebug and logInfo return without
     * recording.
     */
    private static LogManager _instance;
    /**
     * Run-log and scan-log files both live under the SDK cache directory. They are named by
     * creation time in milliseconds, so a numeric sort of the names lists them oldest first.
     */
    private File runLogDir;
    private final File scanLogDir;

    /**
     * Run-log double buffer. The list in currentRunLogBuffer receives appends, and the list in
     * pendingRunLogBuffer is what uploads copy and what failures flush to file. Both point at A
     * until the first swap, and B is created on that swap.
     */
    private volatile List<SDKRunLogRequestBody.LogsEntity> runLogBufferA;
    private volatile List<SDKRunLogRequestBody.LogsEntity> runLogBufferB;
    private volatile List<SDKRunLogRequestBody.LogsEntity> currentRunLogBuffer;
    private volatile List<SDKRunLogRequestBody.LogsEntity> pendingRunLogBuffer;

    /**
     * Set by both tryUploadRunLog and uploadRunLogCacheAsync and cleared on every exit path, so a
     * batch upload and a cached-file upload never run at the same time. While it is set,
     * appendRunLog does not swap buffers.
     */
    private volatile boolean runLogUploading;

    /**
     * Shared by the detection batch upload and the scan-log file upload. While it is set,
     * recordDetect does not swap buffers.
     */
    private volatile boolean scanLogUploading;
    /**
     * Guards reportLastErrorAsync so that only one crash report is queued or in flight at a time.
     */
    private volatile boolean sdkLogUploading;

    /**
     * Scratch buffer reused by the native listener to join the fragments of one callback into a
     * single line.
     */
    private StringBuffer cacheBuffer = new StringBuffer();
    /**
     * Holds the newest joined native log lines, at most 32. uploadCachedLogs drains it.
     */
    private ArrayList<String> cacheLines = new ArrayList<>(32);

    /**
     * Running total of trimmed message lengths in characters, not serialized bytes.
     * selectRunLogFile uses it to decide when to start a new file. It is reset after a delivered
     * batch and whenever a new file is started.
     */
    private volatile long runLogBytes;
    /**
     * Static gate that is also forwarded to the native side. logDebug records only when it is 5 or
     * lower, and logInfo only when it is 6 or lower. The default 0 lets both through.
     */
    private static int logLevel = 0;
    private String appUserId;
    /**
     * Consecutive-failure counter checked against 10 before each retry.
     */
    private int retryCount;

    //扫描结果缓存机制
    private LinkedList<UserRequestBody.LogsEntity> detectLogsA = new LinkedList<>();
    /**
     * Detection double buffer. It mirrors the run-log pair but swaps at 5 entries instead of 20.
     */
    private LinkedList<UserRequestBody.LogsEntity> detectLogsB = new LinkedList<>();
    /**
     * Both stay null until the first recordDetect points them at detectLogsA.
     */
    private LinkedList<UserRequestBody.LogsEntity> currentDetectLogs, pendingDetectLogs;

    /**
     * Synchronized so that concurrent first calls build only one instance. The first call runs the
     * constructor, which creates the directories, starts the background thread and registers the
     * native listener.
     */
    public static synchronized LogManager getInstance() {
        if (_instance == null) {
            _instance = new LogManager();
        }
        return _instance;
    }


    private LogManager() {
        File baseDir = DirUtils.getCacheDirectory(AltavioManager.getContext());
        Logger.info("externalFile\uff1a" + baseDir.getPath());
        // The directories are created up front. selectScanLogFile does not recreate the scan
        // directory, although selectRunLogFile does recreate the run directory.
        this.scanLogDir = new File(baseDir, "scanlog");
        if (!this.scanLogDir.exists()) {
            this.scanLogDir.mkdirs();
        }
        this.runLogDir = new File(baseDir, "runlog");
        if (!this.runLogDir.exists()) {
            this.runLogDir.mkdirs();
        }

        logInfo(3, "cpu:" + Build.HARDWARE);

        // The periodic upload task first runs 10 seconds after construction.
        startBackgroundThread();

        // Registers the listener so that native log output fills cacheLines.
        JniUtil.addLogListener(cacheLogCallback);
    }

    /**
     * Each callback becomes one line made of all its strings concatenated. For example, ["a","b"]
     * becomes "ab". Null or empty lists and empty joins are ignored. At 32 stored lines the oldest
     * is removed before the add, so the size stays at 32.
     */
    private StringListListener cacheLogCallback = new StringListListener() {
        @Override
        public void onStringList(List<String> list) {
            if (list != null && !list.isEmpty()) {
                cacheBuffer.setLength(0);
                //拼接
                for (String line : list) {
                    cacheBuffer.append(line);
                }
                String line = cacheBuffer.toString();
                if (line.isEmpty()) {
                    return;
                }
                // 保留最近32条
                if (cacheLines.size() >= 32) {
                    cacheLines.remove(0);
                }
                cacheLines.add(line);
            }
        }
    };



    /**
     * Both stay null until startBackgroundThread runs, and they are null again after a completed
     * stop.
     */
    private HandlerThread handlerThread;
    private Handler workHandler;
    /**
     * Reposts itself every 10 seconds until stopBackgroundThread removes all callbacks from the
     * handler.
     */
    private Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
           uploadPendingLogs();
            workHandler.postDelayed(this, 10 * 1000);
        }
    };
    /**
     * 上传没有传完的数据
     */
    private void uploadPendingLogs() {
        // The trigger tests the current lists, while tryUploadRunLog and uploadDetectLogs send the
        // pending lists. Before the first swap, both names refer to the same list.
        if (currentRunLogBuffer != null && !currentRunLogBuffer.isEmpty()) {
            tryUploadRunLog();
        }

        if (currentDetectLogs != null && !currentDetectLogs.isEmpty()) {
            uploadDetectLogs();
        }
    }

    /**
     * Acts only when no thread exists, so repeated calls do not start a second loop. After stop,
     * it can start a fresh thread.
     */
    public void startBackgroundThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("LogManager Background");
            handlerThread.start();
            workHandler = new Handler(handlerThread.getLooper());
            workHandler.postDelayed(periodicTask, 10 * 1000); // 启动定时任务
        }
    }

    private void stopBackgroundThread() {
        if (handlerThread != null) {
            // 当停止HandlerThread时，也需要移除所有回调
            if (workHandler != null) {
                // Removing the callbacks first keeps the periodic task from reposting itself while
                // the looper drains.
                workHandler.removeCallbacksAndMessages(null);
            }
            handlerThread.quitSafely();
            try {
                // Waits for the looper to finish. The fields are cleared only if the join is not
                // interrupted, and on interruption the old references are kept.
                handlerThread.join();
                handlerThread = null;
                workHandler = null;
            } catch (InterruptedException e) {
                Logger.error(e);
            }
        }
    }


    public static void logDebug(int type, String msg) {
        if (_instance == null) {
            return;
        }

        // Example: with logLevel set to 6, logDebug drops messages while logInfo still records
        // them. At 7 or above, both drop everything.
        if (logLevel > 5) {
            return;
        }
        _instance.recordLog(type, msg);
    }

    public static void logInfo(int type, String msg) {
        if (_instance == null) {
            return;
        }
        if (logLevel > 6) {
            return;
        }
        _instance.recordLog(type, msg);
    }

    /**
     * Stamps the message with the current time and the SdkState location, using 0,0 when no fix is
     * available. It stores type as the entry's lidLogModel and uses 0 as the error type.
     */
    private void recordLog(int type, String msg) {
        String recordDate = TimeUtil.formatTime(System.currentTimeMillis());
        double lat = 0;
        double lng = 0;
        Location mLocation = SdkState.getInstance().getLocation();
        if (mLocation != null) {
            lat = mLocation.getLatitude();
            lng = mLocation.getLongitude();
        }
        appendRunLog(0, msg, recordDate, lng, lat, type);
    }

    /**
     * Synchronized so that appends, buffer swaps and upload copies see consistent lists. Null or
     * empty text is dropped before trimming, so whitespace-only text still adds an entry with an
     * empty description.
     */
    private synchronized void appendRunLog(int errorType, String text, String recordDate, double longitude, double latitude, int lidLogModel) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // Lazily creates the first buffer and points both current and pending at it. Until the
        // first swap, an upload sends a copy of the list that is still being appended to.
        if (this.runLogBufferA == null) {
            this.runLogBufferA = new ArrayList<>();
            this.currentRunLogBuffer = this.runLogBufferA;
            this.pendingRunLogBuffer = this.runLogBufferA;
        }

        SDKRunLogRequestBody.LogsEntity mWriteEntity = new SDKRunLogRequestBody.LogsEntity();
        mWriteEntity.setErrorType(errorType);
        String msg = text.trim();
        // Adds the trimmed length, which feeds the 1 MiB rollover check in selectRunLogFile.
        runLogBytes = runLogBytes + msg.length();
        //单个文件限制是1M
        Logger.info("mMsgLen:" + runLogBytes);
        mWriteEntity.setErrorDesc(msg);
        mWriteEntity.setRecordDate(recordDate);
        mWriteEntity.setLatitude(latitude);
        mWriteEntity.setLongitude(longitude);
        mWriteEntity.setLidLogModel(lidLogModel);
        this.currentRunLogBuffer.add(mWriteEntity);
        Logger.debug("writeRunLogList:" + this.currentRunLogBuffer.size() + " status:" + this.runLogUploading);
        // 交换缓存区
        if (currentRunLogBuffer.size() >= 20L && !runLogUploading) {
            if (runLogBufferB == null) {
                runLogBufferB = new ArrayList<>();
            }
            if (currentRunLogBuffer == runLogBufferA) {
                pendingRunLogBuffer = runLogBufferA;
                currentRunLogBuffer = runLogBufferB;
            } else {
                pendingRunLogBuffer = runLogBufferB;
                currentRunLogBuffer = runLogBufferA;
            }
        }
    }


    /**
     * 标准上传
     */
    private void uploadRunLogBatch() {
        // Runs on TaskExecutor after tryUploadRunLog has set runLogUploading. Every early return
        // clears the flag, and so do both callbacks.
        Context context = AltavioManager.getContext();

        if (pendingRunLogBuffer.isEmpty()) {
            this.runLogUploading = false;
            return;
        }
        Logger.debug("runlog waiting http request ");
        // A copy is sent, so entries appended meanwhile are neither serialized nor cleared unsent.
        final List<SDKRunLogRequestBody.LogsEntity> sent;
        synchronized (this) {
            sent = new ArrayList<>(pendingRunLogBuffer);
        }
        SDKRunLogRequestBody sdkRunLogRequest = buildRunLogRequest(context, sent);
        ApiService apiService = ApiClient.getInstance().getApi();
        if (apiService == null) {
            this.runLogUploading = false;
            return;
        }
        Call<ResponseModel> runLogModelCall = apiService.uploadDetectLog(sdkRunLogRequest);
        runLogModelCall.enqueue(new Callback<ResponseModel>() {
            public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {
                runLogUploading = false;
                ResponseModel scanResult = response.body();
                Logger.debug("writeRunLogList runlog requestUpload onResponse:" + response.toString());
                if (scanResult != null) {
                    Logger.debug("upload SDK Run log success..." + scanResult.toString());
                }
                // Any HTTP response, even one with a null body, counts as delivered. The sent
                // entries are dropped and the byte count is reset.
                synchronized (LogManager.this) {
                    pendingRunLogBuffer.removeAll(sent);
                }
                runLogBytes=0;
                // The flag was cleared above, so this call passes its guard and starts sending the
                // oldest cached run-log file.
                uploadRunLogCacheAsync(AltavioManager.getContext());
            }

            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Logger.debug("writeRunLogList runlog requestUpload upload SDK Run log failed:" + t.toString());
                runLogUploading = false;
                // Writes the whole pending list to a run-log file, including entries appended
                // after the copy was taken, and then clears it. These entries are later sent by
                // the cached-file upload.
                writeBufferToFile(pendingRunLogBuffer);
            }
        });

    }

    /**
     * Synchronized with appendRunLog, so no entry can be added between the file write and the
     * clear.
     */
    private synchronized void writeBufferToFile(List<SDKRunLogRequestBody.LogsEntity> logBuffer) {
        Logger.debug("flushBuffer writeBuffer2File........");
        if (logBuffer == null || logBuffer.isEmpty()) {
            return;
        }
        File mRunLogFile = selectRunLogFile();
        LogFileUtil.appendList(mRunLogFile, logBuffer);
        Logger.debug("flushBuffer ........" + mRunLogFile.getPath());
        logBuffer.clear();
    }

    /**
     * Returns the newest file unless the counted characters would push it past 1 MiB. Example: a
     * newest file of 1,000,000 bytes and runLogBytes of 60,000 gives 60,000 > 48,576, so the
     * counter resets and a new file is created. With 10 or more files, the oldest is deleted
     * first, one per call.
     */
    private File selectRunLogFile() {
        if (!this.runLogDir.exists()) this.runLogDir.mkdirs();
        List<String> recordFilePath = listLogFileNames(this.runLogDir);
        int fileCount = recordFilePath.size();
        if (fileCount >= 10) {
            String oldPath = recordFilePath.get(0);
            File oldFile = new File(this.runLogDir, oldPath);
            DirUtils.deleteFile(oldFile);
        }
        if (fileCount >= 1) {
            String lastFilePath = recordFilePath.get(fileCount - 1);
            File lastFile = new File(this.runLogDir, lastFilePath);
            long fileSize = DirUtils.getFileSize(lastFile.getPath());
            Logger.debug("runlog lastFilePath:" + lastFile);
            if (runLogBytes > 1048576L - fileSize) {
                runLogBytes = 0;
                return createRunLogFile(this.runLogDir);
            } else {
                return lastFile;
            }
        } else {
            return createRunLogFile(this.runLogDir);
        }
    }

    @NonNull
    private List<String> listLogFileNames(File dir) {
        // Names are parsed with Long.valueOf, so the directory must hold only numeric file names.
        // Any other name throws NumberFormatException. The sort is ascending, so index 0 is the
        // oldest.
        List<String> recordFilePath = DirUtils.listFileNames(dir.getPath());
        Collections.sort(recordFilePath, new Comparator<String>() {
            private int compareNames(String s, String s2) {
                return Long.valueOf(s) < Long.valueOf(s2) ? -1 : 1;
            }

            @Override
            public int compare(String o, String o2) {
                return compareNames(o, o2);
            }
        });
        return recordFilePath;
    }

    /**
     * The name is the current time in milliseconds. An existing file with that name is reused. An
     * IOException is only logged, and the returned File may then not exist.
     */
    private File createRunLogFile(File runLogDir) {
        File file = new File(runLogDir, System.currentTimeMillis() + "");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        Logger.debug("runlog createNewFile:" + file.getPath());
        return file;
    }


    @Nullable
    private File oldestLogFile(File dir) {
        List<String> recordFilePath = listLogFileNames(dir);
        if (recordFilePath.isEmpty()) {
            return null;
        }
        String oldPath = recordFilePath.get(0);
        File oldFile = new File(dir.getPath(), oldPath);
        Logger.debug("getOldestRecordFile:" + oldFile.getPath());
        return oldFile;
    }

    /**
     * Sends the oldest cached run-log file. Any response deletes that file and schedules the next
     * one, so the chain walks the directory until no file is left, and then the flag is cleared. A
     * failure keeps the file and re-reads the same one on retry.
     */
    private synchronized void uploadRunLogCache(Context context) {
        List<SDKRunLogRequestBody.LogsEntity> logDirCache = LogManager.getInstance().getRunLogCache();
        if (logDirCache != null && !logDirCache.isEmpty()) {
            Logger.debug("logDirCache:" + logDirCache.size());
            SDKRunLogRequestBody sdkRunLogRequest = buildRunLogRequest(context, logDirCache);
            ApiService apiService = ApiClient.getInstance().getApi();
            if (apiService == null) {
                this.runLogUploading = false;
                return;
            }
            Call<ResponseModel> runLogModelCall = apiService.uploadDetectLog(sdkRunLogRequest);
            runLogModelCall.enqueue(new Callback<ResponseModel>() {
                private void clearCacheAndRetry() {
                    Logger.debug("requestUpload deleteSDKRunLogCache...");
                    LogManager.this.clearRunLogCache();
                    uploadRunLogCacheAsync(context);// 删除本地缓存并继续上传
                }

                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                    // The flag must be cleared before clearCacheAndRetry, because
                    // uploadRunLogCacheAsync returns early while it is set.
                    runLogUploading = false;
                    retryCount = 0;
                    ResponseModel scanResult = response.body();
                    Logger.debug("writeRun requestUpload onResponse:" + response.toString());
                    if (scanResult != null) {
                        Logger.debug("upload SDK Run log success..." + scanResult.toString());
                    }
                    clearCacheAndRetry();

                }

                public void onFailure(Call<ResponseModel> call, Throwable t) {
                    Logger.debug("writeRun requestUpload upload SDK Run log failed:" + t.toString());
                    runLogUploading = false;
                    // retryCount is one field shared by the scan-log, run-log cache and
                    // crash-report retries, reset by any of their responses. Past 10 failures in
                    // a row, failures post SERVER_ANOMALY instead of retrying.
                    if (retryCount <= 10) {
                        retryCount++;
                        uploadRunLogCacheAsync(context);
                    } else {
                        EventMessage msg = new EventMessage();
                        msg.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
                        EventBus.getDefault().post(msg);
                    }
                }
            });
        } else {
            Logger.info("logDirCache is null or empty....");
            this.runLogUploading = false;
        }
    }

    /**
     * Identity and auth fields are read when the request is built, not when entries were recorded.
     * DeviceInfo must return non-null IMEI and IMSI strings because isEmpty is called on them, and
     * an empty value leaves the field unset.
     */
    @NonNull
    private SDKRunLogRequestBody buildRunLogRequest(Context context, List<SDKRunLogRequestBody.LogsEntity> logsList) {
        SDKRunLogRequestBody sdkRunLogRequest = new SDKRunLogRequestBody();
        sdkRunLogRequest.setDeviceUuid(com.altavio.lightidlib.collect.DeviceInfo.getStoredUuid(AltavioManager.getContext()));
        String imei = DeviceInfo.getImei(context);
        if (!imei.isEmpty())
            sdkRunLogRequest.setDeviceImei(imei);
        String imsi = DeviceInfo.getImsi(context);
        if (!imsi.isEmpty())
            sdkRunLogRequest.setDeviceImsi(imsi);
        sdkRunLogRequest.setDeviceIdfa("");
        sdkRunLogRequest.setDeviceIdfv("");
        // This is the SDK version property from SdkController, not the host app version, which is
        // sent as an empty string.
        sdkRunLogRequest.setLidVersion(SdkController.getInstance().getProperty("VERSION"));
        sdkRunLogRequest.setDeviceModel(DeviceInfo.getDeviceTag());
        sdkRunLogRequest.setOsVersion(DeviceInfo.getSdkVersion() + "");
        sdkRunLogRequest.setAppVersion("");
        sdkRunLogRequest.setPlatform("android");
        sdkRunLogRequest.setLidKey(SdkState.getInstance().getToken());
        sdkRunLogRequest.setLidSingnature(SdkState.getInstance().computeSign());
        // String concatenation turns an unset (null) id into the text "null".
        sdkRunLogRequest.setAppUserId(appUserId + "");
        sdkRunLogRequest.setLogs(logsList);
        sdkRunLogRequest.setLidNonce("");
        sdkRunLogRequest.setLogsLevel(SdkState.getInstance().getLogLevel());
        return sdkRunLogRequest;
    }




    /**
     * Sends the oldest scan-log file. A non-null body deletes that file and calls itself directly
     * to continue with the next file. A null body ends the chain and leaves the file in place.
     * With no files, readScanLogs returns null and the chain stops.
     */
    private void uploadScanLogs() {
        UserRequestBody logRequest = buildUserRequest();
        List<UserRequestBody.LogsEntity> logsList = readScanLogs();
        if (logsList == null) {
            Logger.debug("requestScanResultUpload detect log null...");
            scanLogUploading = false;
            return;
        }
        Logger.debug("requestScanResultUpload detect logs size:" + logsList.size());
        logRequest.setLogs(logsList);
        ApiService apiService = ApiClient.getInstance().getApi();
        if (apiService == null) {
            scanLogUploading = false;
            return;
        }
        Call<ResponseModel> scanCall = apiService.uploadScanLog(logRequest);
        Logger.debug("lid-logs start request...");
        scanCall.enqueue(new Callback<ResponseModel>() {
            private void deleteScanLogAndRetry() {
                DirUtils.deleteFile(LogManager.this.oldestLogFile(scanLogDir));
                uploadScanLogs();
            }

            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                scanLogUploading = false;
                retryCount = 0;
                ResponseModel scanResult = response.body();
                if (scanResult != null) {
                    Logger.debug("requestScanResultUpload scan result success message:" + scanResult.toString());
                    deleteScanLogAndRetry();
                } else {
                    Logger.debug("requestScanResultUpload scan result success body null... ");
                }

            }

            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Logger.info("requestScanResultUpload lid-logs/user-logs-version failed:" + t.getMessage());
                scanLogUploading = false;
                // A failure retries the same file, because nothing is deleted on this path.
                if (retryCount <= 10) {
                    retryCount++;
                    uploadScanLogs();
                } else {
                    EventMessage msg = new EventMessage();
                    msg.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
                    EventBus.getDefault().post(msg);
                }
            }
        });

    }

    /**
     * Returns null when the scan directory has no files.
     */
    private List<UserRequestBody.LogsEntity> readScanLogs() {
        File oldFile = oldestLogFile(this.scanLogDir);
        List<UserRequestBody.LogsEntity> logsList = null;
        if (oldFile != null) {
            logsList = LogFileUtil.readList(oldFile, UserRequestBody.LogsEntity.class);
        }
        return logsList;
    }

    /**
     * Unlike the run logs, rollover here uses the newest file's actual size. Example: a file of
     * exactly 1,048,576 bytes triggers a new file, while one byte less keeps appending. With 10 or
     * more files, the oldest is deleted first.
     */
    private File selectScanLogFile() {
        List<String> recordFilePath = listLogFileNames(this.scanLogDir);
        int fileCount = recordFilePath.size();
        if (fileCount >= 10) {
            String oldPath = recordFilePath.get(0);
            File oldFile = new File(this.scanLogDir, oldPath);
            DirUtils.deleteFile(oldFile);
        }
        if (fileCount >= 1) {
            String lastFilePath = recordFilePath.get(fileCount - 1);
            File lastFile = new File(this.scanLogDir, lastFilePath);
            long fileSize = DirUtils.getFileSize(lastFile.getPath());
            Logger.debug("runlog lastFilePath:" + lastFile);
            if (fileSize >= 1048576L) {
                return createScanLogFile(this.scanLogDir);
            } else {
                return lastFile;
            }
        } else {
            return createScanLogFile(this.scanLogDir);
        }
    }

    @NonNull
    private File createScanLogFile(File baseDir) {
        // The same naming rule as createRunLogFile applies. An existing file is reused, and a
        // creation error is only logged.
        File file = new File(baseDir, System.currentTimeMillis() + "");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        return file;
    }


    /**
     * Called after each detection swap and by the periodic task. When offline, the pending
     * detections are written to a scan-log file instead and the flag is cleared.
     */
    private void uploadDetectLogs() {
        if (scanLogUploading) {
            return;
        }
        scanLogUploading = true;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (NetworkChecker.isNetworkConnected()) {
                    uploadDetectLogBatch();
                } else {
                    flushDetectLogs(pendingDetectLogs);
                    scanLogUploading = false;
                }
            }
        });
    }

    /**
     * Synchronized with recordDetect, so the file append and the clear see the same list contents.
     */
    private synchronized void flushDetectLogs(LinkedList<UserRequestBody.LogsEntity> buffer) {
        if (buffer == null || buffer.isEmpty()) return;
        File mScanLogFile = selectScanLogFile();
        LogFileUtil.appendList(mScanLogFile, buffer);
        Logger.debug("flushBuffer ........" + mScanLogFile.toString());
        buffer.clear();
    }


    /**
     * 标准上传
     */
    private void uploadDetectLogBatch() {
        UserRequestBody logRequest = buildUserRequest();
        // pendingDetectLogs is null only before the first recordDetect.
        if (pendingDetectLogs == null) {
            Logger.debug("read detect log null...");
            scanLogUploading = false;
            return;
        }
        Logger.debug("writeRunLogList: times:" + pendingDetectLogs.size());
        // The request holds a copy, so detections recorded meanwhile are not cleared unsent.
        final List<UserRequestBody.LogsEntity> sent;
        synchronized (this) {
            sent = new ArrayList<>(pendingDetectLogs);
        }
        logRequest.setLogs(sent);
        ApiService apiService = ApiClient.getInstance().getApi();
        if (apiService == null) {
            scanLogUploading = false;
            return;
        }
        Call<ResponseModel> scanCall = apiService.uploadScanLog(logRequest);
        Logger.debug("lid-logs start request...");
        scanCall.enqueue(new Callback<ResponseModel>() {
            private void clearDetectLogs() {
                synchronized (LogManager.this) {
                    pendingDetectLogs.removeAll(sent);
                }
            }

            // The sent entries leave the pending list only when the body is non-null. Otherwise
            // they stay in pendingDetectLogs.
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                scanLogUploading = false;
                ResponseModel scanResult = response.body();
                if (scanResult != null) {
                    Logger.debug("writeRunLogList upload scan result success message:" + scanResult.toString());
                    clearDetectLogs();
                } else {
                    Logger.debug("upload scan result success body null... ");
                }
            }

            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Logger.info("writeRunLogList lid-logs/user-logs-version failed:" + t.getMessage());
                // Writes the whole pending list to a scan-log file, including entries added after
                // the copy, and then clears it. uploadScanLogs sends these later.
                flushDetectLogs(pendingDetectLogs);
                scanLogUploading = false;
            }
        });
    }



    @NonNull
    private UserRequestBody buildUserRequest() {
        // The fields match buildRunLogRequest except that no log level is set. The caller supplies
        // the logs list.
        UserRequestBody logRequest = new UserRequestBody();
        // 设备信息
        Context context = AltavioManager.getContext();
        logRequest.setDeviceUuid(com.altavio.lightidlib.collect.DeviceInfo.getStoredUuid(context));
        String imei = DeviceInfo.getImei(context);
        if (!imei.isEmpty())
            logRequest.setDeviceImei(imei);
        String imsi = DeviceInfo.getImsi(context);
        if (!imsi.isEmpty())
            logRequest.setDeviceImsi(imsi);
        logRequest.setDeviceIdfa(""); // iOS特有
        logRequest.setDeviceIdfv(""); // iOS特有
        // 应用信息
        logRequest.setLidVersion(SdkController.getInstance().getProperty("VERSION"));
        logRequest.setDeviceModel(DeviceInfo.getDeviceTag());
        logRequest.setOsVersion(DeviceInfo.getSdkVersion() + "");
        logRequest.setAppVersion("");
        logRequest.setPlatform("android");
        // 安全验证
        logRequest.setLidKey(SdkState.getInstance().getToken());
        logRequest.setLidSingnature(SdkState.getInstance().computeSign());
        logRequest.setAppUserID(appUserId + "");
        logRequest.setLidNonce("");
        return logRequest;
    }



    /**
     * 异常捕捉
     */
    private void reportLastError() {
        // Wraps the CrashHandler log text in one entry with error type 0 and model 6. On a
        // response it calls verifyLogFile. On failure it retries through reportLastErrorAsync
        // until retryCount passes 10, and then it posts SERVER_ANOMALY.
        List<SDKRunLogRequestBody.LogsEntity> sdkRunLogArray = new ArrayList<>();
        String lastErrorInfo = CrashHandler.getInstance().readLogFile();
        SDKRunLogRequestBody.LogsEntity entity = new SDKRunLogRequestBody.LogsEntity();
        entity.setErrorDesc(lastErrorInfo);
        entity.setErrorType(0);
        entity.setRecordDate(TimeUtil.formatTime(System.currentTimeMillis()));
        entity.setLidLogModel(6);
        sdkRunLogArray.add(entity);
        Logger.debug("logDirCache:" + entity.toString());
        SDKRunLogRequestBody sdkRunLogRequest = buildRunLogRequest(AltavioManager.getContext(), sdkRunLogArray);
        ApiService apiService = ApiClient.getInstance().getApi();
        if (apiService == null) {
            sdkLogUploading = false;
            return;
        }
        Call<ResponseModel> reportCall = apiService.uploadDetectLog(sdkRunLogRequest);
        reportCall.enqueue(new Callback<ResponseModel>() {
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // The flag is cleared first so that reportLastErrorAsync, called from onFailure
                // below, passes its guard.
                sdkLogUploading = false;
                retryCount = 0;
                ResponseModel scanResult = response.body();
                Logger.debug("writeRun requestUpload onResponse:" + response.toString());
                if (scanResult != null) {
                    Logger.debug("upload SDK Run log success..." + scanResult.toString());
                }
                CrashHandler.getInstance().verifyLogFile();
            }

            public void onFailure(Call<ResponseModel> call, Throwable t) {
                sdkLogUploading = false;
                Logger.debug("writeRun requestUpload upload SDK Run log failed:" + t.toString());
                if (retryCount <= 10) {
                    retryCount++;
                    reportLastErrorAsync();
                } else {
                    EventMessage msg = new EventMessage();
                    msg.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
                    EventBus.getDefault().post(msg);
                }
            }
        });

    }

    public void uploadCachedLogs() {
        // The lines are snapshotted and cleared so that new native lines can keep arriving. Each
        // one is then recorded as a type 1 run-log entry through logInfo, so the logLevel gate and
        // the 20-entry swap apply. Nothing is sent directly.
        ArrayList<String> copyLines = new ArrayList<String>(cacheLines);
        cacheLines.clear();
        for (String line : copyLines) {
            Logger.debug("uploadCacheLog size :" + copyLines.size() + " info:" + line);
            logInfo(1, line);
        }
    }

    public void uploadQueryLog() {
        // The native query result becomes one type 1 run-log entry. appendRunLog drops it if it is
        // null or empty.
        String queryRet = JniUtil.queryLog();
        Logger.debug("uploadCacheLog queryLog :" + queryRet);
        logInfo(1, queryRet);
    }

    /**
     * The static field applies to every caller of logDebug and logInfo, and the same level is
     * passed to the native algorithm logger.
     */
    public void setLogLevel(int level) {
        logLevel = level;
        JniUtil.setAlgLogLevel(level);
    }

    public int getLogLevel() {
        return logLevel;
    }

    /**
     * Runs on TaskExecutor. Each list is written to file and then cleared. When current and
     * pending name the same list, the second write finds it empty and does nothing.
     */
    public void flushAllBuffers() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                writeBufferToFile(pendingRunLogBuffer);
                writeBufferToFile(currentRunLogBuffer);
                flushDetectLogs(currentDetectLogs);
                flushDetectLogs(pendingDetectLogs);
            }
        });
    }

    /**
     * Returns at once if any run-log upload is flagged. Otherwise it sends the pending batch when
     * online, or writes it to a file when offline.
     */
    public void tryUploadRunLog() {
        Logger.verbose("tryUploadRunLog ...");
        if (runLogUploading) {
            return;
        }
        runLogUploading = true;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (NetworkChecker.isNetworkConnected()) {
                    uploadRunLogBatch();
                } else {
                    Logger.debug("tryUploadRunLog:writeBuffer2File ");
                    writeBufferToFile(pendingRunLogBuffer);
                    runLogUploading = false;
                }
            }
        });

    }

    /**
     * 获取运行日志文件
     */
    public List<SDKRunLogRequestBody.LogsEntity> getRunLogCache() {
        // Returns null when no cached run-log file exists. Otherwise it returns the parsed entries
        // of the oldest file.
        File oldFile = oldestLogFile(this.runLogDir);
        List<SDKRunLogRequestBody.LogsEntity> logsList = null;
        if (oldFile != null) {
            logsList = LogFileUtil.readList(oldFile, SDKRunLogRequestBody.LogsEntity.class);
        }

        return logsList;
    }
    public void uploadRunLogCacheAsync(Context context) {
        // Shares runLogUploading with tryUploadRunLog, so this returns silently while a batch or
        // cache upload is in flight.
        if(runLogUploading) {
            return;
        }
        runLogUploading = true;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadRunLogCache(context);
            }
        });
    }

    /**
     * 清理日志文件 按照先进先出的顺序
     */
    public boolean clearRunLogCache() {
        // Deletes only the oldest file and returns DirUtils.deleteFile's result. Newer files stay
        // in place.
        Logger.debug("clearLogCacheFiles~");
        File oldFile = oldestLogFile(runLogDir);
        return DirUtils.deleteFile(oldFile);
    }


    public void uploadScanLogsAsync() {
        // Returns at once while a detection or scan-log upload is flagged.
        if (scanLogUploading) {
            return;
        }
        scanLogUploading = true;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadScanLogs();
            }
        });
    }

    /**
     * Moves recordDetect onto TaskExecutor so that the caller does not wait on the lock.
     */
    public void recordDetectAsync(BaseAltavioInfo altavioInfo) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                recordDetect(altavioInfo);
            }
        });
    }

    /**
     * Example: the 5th detection while no scan upload is flagged makes A pending and B current,
     * then starts uploadDetectLogs. If an upload is flagged, the current list keeps growing and
     * the swap is retried on each later detection.
     */
    public synchronized void recordDetect(BaseAltavioInfo altavioInfo) {
        Logger.debug("recordDetect  size ...");
        if(currentDetectLogs == null) {
            currentDetectLogs = this.detectLogsA;
            pendingDetectLogs = this.detectLogsA;
        }
        UserRequestBody.LogsEntity detail = new UserRequestBody.LogsEntity();
        detail.setLocationX(altavioInfo.x);
        detail.setLocationY(altavioInfo.y);
        detail.setLocationZ(altavioInfo.z);
        detail.setLid(altavioInfo.getAltavio());
        detail.setRecordDate(TimeUtil.formatTime(System.currentTimeMillis()));
        currentDetectLogs.add(detail);
        // 交换缓存区
        if (currentDetectLogs.size() >= 5 && !scanLogUploading) {
            if (currentDetectLogs == detectLogsA) {
                pendingDetectLogs = detectLogsA;
                currentDetectLogs = detectLogsB;
            } else {
                currentDetectLogs = detectLogsA;
                pendingDetectLogs = detectLogsB;
            }
            uploadDetectLogs();
        }
    }

    /**
     * Read when each request is built, so the change applies to the next upload, including entries
     * already buffered.
     */
    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }


    /**
     * Returns at once if a crash report is queued or in flight.
     */
    public void reportLastErrorAsync() {
        if (sdkLogUploading) return;
        sdkLogUploading = true;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                reportLastError();
            }
        });
    }

    /**
     * Only stops the periodic thread. Buffers are neither flushed nor uploaded here.
     */
    public void stop() {
        stopBackgroundThread();
    }
}
