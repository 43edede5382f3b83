/*
 * Loads the SDK's configuration and model files and hands them to the native engine through
 * JniUtil.initAlg. Each file is read from a WH_CONFIG folder on local storage or fetched with
 * getSdkFile. Before any of this, redirectByDns resolves a CNAME for the server host on a
 * background task and re-initialises ApiClient with it. initialize then starts loadAllConfigs,
 * requestLogLevel and uploadLogs, whose callbacks all share retryCount. Each file that applies
 * sets one of three flags, and once all three are true the SDK is marked configured and the
 * detector is prepared; device-support checks use the same download endpoint but only report a
 * status to a SupportCallback.
 */
package com.altavio.lightidlib.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.altavio.lightidlib.Flags;
import com.altavio.lightidlib.config.CameraIntrinsicsConfig;
import com.altavio.lightidlib.config.NetworkModelFiles;
import com.altavio.lightidlib.config.ServerConfig;
import com.altavio.lightidlib.engine.PermissionsChecker;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.engine.SdkException;
import org.greenrobot.eventbus.EventBus;
import com.altavio.lightidlib.eventbus.EventMessage;
import com.altavio.lightidlib.interfaces.SupportCallback;
import com.altavio.lightidlib.jni.JniUtil;
import com.altavio.lightidlib.log.LogManager;
import com.altavio.lightidlib.model.CameraIntrinsics;
import com.altavio.lightidlib.model.LogConfig;
import com.altavio.lightidlib.network.retrofit.model.LogResponseModel;
import com.altavio.lightidlib.cache.AltavioInfoCache;
import com.altavio.lightidlib.network.ApiClient;
import com.altavio.lightidlib.network.ApiService;
import com.altavio.lightidlib.network.ApiService.AlgInitType;
import com.altavio.lightidlib.util.DeviceInfo;
import com.altavio.lightidlib.util.DirUtils;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.NetworkChecker;
import com.altavio.lightidlib.util.Preferences;
import com.altavio.lightidlib.util.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.ResponseBody;

import org.xbill.DNS.Cache;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 配置文件数据管理
 */
public class ConfigManager {
    /**
     * Decides in saveConfigFile and flushPendingFiles whether a file is written to disk now or
     * held in pendingFiles.
     */
    private final PermissionsChecker permissionsChecker;
    private Context context;
    private LogManager logManager;
    /**
     * Network model buffers keyed by name, collected by cacheModel until every name in
     * NetworkModelFiles.fileNames has arrived, then verified together; a repeated name overwrites,
     * so the size counts distinct names.
     */
    private HashMap<String, byte[]> modelBytes = new HashMap<>();
    /**
     * Keyed by the full name including ".conf.e"; loadConfig and checkDeviceSupport treat a key
     * here as a file already obtained and skip the network.
     */
    private Map<String, byte[]> pendingFiles = new HashMap<>(); // 文件缓存

    /**
     * Set by applyConfig: the label flag from the LABEL file, the model flag from the file named
     * by the device tag, and the mtcnn flag once every network model verifies; all three must be
     * true before SdkState is marked configured.
     */
    private boolean labelLoadSuccess;
    private boolean mtcnnLoadSuccess;
    private boolean modelLoadSuccess;

    // Fallback resolvers, asked in turn when the one from DHCP fails; settable like ServerConfig.host.
    public static String[] dnsServers = {"8.8.8.8", "208.67.222.222", "180.76.76.76", "223.5.5.5"};
    /**
     * Next entry of dnsServers to try; advanced by startNetworkRequest when the DHCP resolver is
     * empty and by resolveCname after each failed lookup.
     */
    private int dnsIndex = 0;
    /**
     * Volatile because Retrofit callbacks update it off the calling thread; one counter is shared
     * by loadConfig, checkDeviceSupport and requestLogLevel, and a successful log-level response
     * resets it to 0.
     */
    private volatile int retryCount;
    /**
     * Set by redirectByDns and read only to log how long a lookup took.
     */
    private long traverseStartTime;
    /**
     * Set when a support check finds no ApiService yet; retrySupportCheck or failSupportCheck
     * clear it and act on the stored callback.
     */
    private boolean supportCheckPending;

    /**
     * Held until a status is delivered, then mostly set to null so a caller hears one answer per
     * request.
     */
    private SupportCallback supportCallback;

    ConfigManager(Context context) {
        this.context = context;
        permissionsChecker = new PermissionsChecker(context);
        initLogManager();
    }

    private void initLogManager() {
        // 初始化底层日志采集模块
        logManager = LogManager.getInstance();
    }

    /**
     * Queries the CNAME record of originUrl through dnsResolver, waiting 2 s on Android O and
     * above and 1 s below. On success the lookup's private cache is printed and each line
     * containing the host is cut between the first '[' and ']', also dropping the character before
     * ']': "a [bc.]" gives start 2, end 6, substring(3, 5) = "bc". The last matching line wins.
     * Any failure returns an empty string, which makes redirectByDns stop.
     */
    private String resolveCname(String originUrl, String dnsResolver) {
        Logger.verbose("redirectDNS getURLCame  :" + originUrl);
        String cname = "";

        try {
            Resolver resolver = new SimpleResolver(dnsResolver);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                resolver.setTimeout(2);
            } else {
                Logger.verbose("redirectDNS SDK_INT  :" + Build.VERSION.SDK_INT);
                resolver.setTimeout(1);
            }
            try {
                Lookup lookup = new Lookup(originUrl, Type.CNAME);
                lookup.setResolver(resolver);
                Cache cache = new Cache();
                lookup.setCache(cache);
                lookup.run();
                if (lookup.getResult() == Lookup.SUCCESSFUL) {
                    String[] adds = cache.toString().split("\\n");
                    for (String add : adds) {
                        if (add.contains(originUrl)) {
                            int start = add.indexOf("[");
                            int end = add.indexOf("]");
                            cname = add.substring(start + 1, end - 1);
                        }
                        // Logged once per cache line, not once per lookup.
                        Logger.debug("traverse url :" + dnsResolver + " time use:" + (System.currentTimeMillis() - traverseStartTime));
                    }
                } else {
                    String errorString = lookup.getErrorString();
                    Logger.verbose("traverse fail: " + errorString);
                    // A failed lookup schedules another asynchronous attempt with the next
                    // fallback resolver; the index is read before it is incremented, so that
                    // attempt uses the current entry. This call still returns an empty string.
                    if (dnsIndex < dnsServers.length) {
                        redirectByDns(originUrl, dnsServers[dnsIndex]);
                        dnsIndex++;
                    } else {
                        // Every fallback resolver has been tried, so both an INTERNET_ANOMALY
                        // status and CNAME_INIT_FAIL are posted.
                        EventMessage messageEvent = new EventMessage(SdkException.StatusCode.INTERNET_ANOMALY.ordinal());
                        EventBus.getDefault().post(messageEvent);
                        EventBus.getDefault().post(new EventMessage(EventMessage.ASYN_EVENT.CNAME_INIT_FAIL));
                        Logger.debug("Lookup cname failed...");
                    }
                }
            } catch (TextParseException e) {
                Logger.verbose("redirectDNS  TextParseException: " + e);
                Logger.printException(e);
            }

        } catch (UnknownHostException e) {
            Logger.verbose("redirectDNS  UnknownHostException: " + e);
            Logger.printException(e);
        }

        return cname;
    }

    /**
     * A null domain leaves the cached server address as it was.
     */
    private void setServerAddress(String key) {
        if (key != null) {
            AltavioInfoCache.getInstance().setServerAddress(key);
        }
    }

    /**
     * Builds the same path as readConfigFile, e.g. "parameters" becomes "parameters-conf-e" under
     * WH_CONFIG.
     */
    private void deleteConfigFile(AlgInitType type, String fileName) {
        String name = (fileName + ".conf.e").replaceAll("\\.", "-");
        File filePath = new File(DirUtils.getStorageDir(context, context.getApplicationInfo().targetSdkVersion).getPath() + File.separator + "WH_CONFIG", name);
        if (DirUtils.deleteFile(filePath)) {
            Logger.debug("file:" + filePath.getPath() + " is delete success...");
        } else {
            Logger.debug("file:" + filePath.getPath() + " is delete failed...");
        }
    }

    /**
     * A local copy is applied at once and is still revalidated against the server with the stored
     * Last-Modified value, so an unchanged file can come back as 304. With no local copy and
     * nothing pending, the stored timestamp is cleared so the server sends the full file. A
     * pending copy ends the call with no request.
     */
    private void loadConfig(AlgInitType type, final String name) {
        final String fileName = name + ".conf.e";
        byte[] bytes = readConfigFile(fileName);
        boolean isLocalFileExisted = bytes != null;
        if (isLocalFileExisted) {
            applyConfig(bytes, name, type);
        } else if (pendingFiles.containsKey(fileName)) {
            // 缓存中已经有该文件
            Logger.debug("containsKey:" + name);
            return;
        } else {
            // 重置时间戳字段
            Preferences.putValue(context, fileName, "");
        }

        Logger.debug("loadCameraParams:" + name);

        if (isLocalFileExisted && Flags.FALSE) {
            return;
        }

        // Value stored from the previous response's Last-Modified header, or empty for a full
        // download.
        final String last = (String) Preferences.getValue(context, fileName, "");
        ApiService apiService = ApiClient.getInstance().getApi();
        // With no ApiService the attempt is counted and SERVER_ANOMALY is posted, but nothing is
        // scheduled to try again.
        if (apiService == null) {
            ++retryCount;
            // 发送事件
            EventMessage messageEvent = new EventMessage();
            messageEvent.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
            EventBus.getDefault().post(messageEvent);
            SdkController.lastStatusCode = messageEvent.statusCode;
            return;
        }
        apiService.getSdkFile(type.getName(), fileName, last).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                boolean success = response.isSuccessful();
                // The header is stored whatever the response code, so the next request for this
                // file sends it.
                String lastModified = response.headers().get("Last-Modified");
                Preferences.putValue(context, fileName, lastModified);
                Logger.verbose("load response:" + lastModified);
                int code = response.code();
                Logger.verbose("loadConfigFile onResponse:" + success + " call:" + response.toString() + " code:" + code);
                ResponseBody body = response.body();
                if (code == HttpURLConnection.HTTP_OK) {
                    if (success && body != null) {
                        try {
                            byte[] bytes = body.bytes();
                            // Downloaded bytes are applied only when nothing was applied from
                            // disk, so one load never applies a file twice; a newer download is
                            // saved and takes effect on the next load.
                            if (!isLocalFileExisted) {
                                applyConfig(bytes, name, type);
                            }

                            saveConfigFile(bytes, fileName); // 存入文件

                        } catch (IOException e) {
                            Logger.printException(e);
                        }
                    } else {
                        Logger.debug("Last-Modified requst: " + fileName + " code:" + code + " no message.");
                    }
                } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    Logger.debug("Last-Modified requst: " + fileName + " code:" + code + " .");
                } else if (code == HttpURLConnection.HTTP_NOT_FOUND && type == AlgInitType.TYPE) {
                    Logger.debug(name + " not in support devices list");
                    LogManager.logInfo(6, "no support device : " + name);
                    LogManager.getInstance().flushAllBuffers();
                    EventBus.getDefault().post(new EventMessage(SdkException.StatusCode.NO_SUPPORT_DEVICE.ordinal()));
                    try {
                        AltavioDetector.getInstance(context).prepare(false);
                    } catch (SdkException e) {
                        Logger.printException(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Restarts the whole load while the shared counter allows it. SERVER_ANOMALY is
                // posted on every failure, including failures that are retried.
                if (retryCount <= 10) {
                    loadConfig(type, name);
                    ++retryCount;
                }
                // 发送事件
                EventMessage messageEvent = new EventMessage();
                messageEvent.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
                EventBus.getDefault().post(messageEvent);
                SdkController.lastStatusCode = messageEvent.statusCode;
            }
        });

    }

    /**
     * Follows the same lookup path as loadConfig but never applies or saves bytes; it only maps
     * the outcome to a status. Only the TYPE request reports to the callback, and a local or
     * pending file counts as supported.
     */
    private void checkDeviceSupport(final AlgInitType type, final String name) {
        final String fileName = name + ".conf.e";
        byte[] bytes = readConfigFile(fileName);
        boolean isLocalFileExisted = bytes != null;
        if (isLocalFileExisted) {
            if (type == AlgInitType.TYPE && supportCallback != null) {
                supportCallback.isSupport(SupportCallback.Status.SUPPORTED);
                supportCallback = null;
            }
            return;
        } else if (pendingFiles.containsKey(fileName)) {
            // 缓存中已经有该文件
            if (type == AlgInitType.TYPE && supportCallback != null) {
                supportCallback.isSupport(SupportCallback.Status.SUPPORTED);
                supportCallback = null;
            }
            return;
        }

        Logger.debug("loadCameraParams:" + name);

        final String last = (String) Preferences.getValue(context, fileName, "");
        ApiService apiService = ApiClient.getInstance().getApi();
        // Marks the check pending so retrySupportCheck can run it again once ApiClient has an API,
        // or failSupportCheck can report UNKNOWN.
        if (apiService == null) {
            ++retryCount;
            supportCheckPending = true;
            return;
        }
        apiService.getSdkFile(type.getName(), fileName, last).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                boolean success = response.isSuccessful();
                int code = response.code();
                Logger.verbose("loadConfigFile onResponse:" + success + " call:" + response.toString() + " code:" + code);
                ResponseBody body = response.body();
                // A 200 with a body or a 304 means supported, a 404 means unsupported, and any
                // other code means unknown.
                if (code == HttpURLConnection.HTTP_OK && success && body != null) {
                    if (type == AlgInitType.TYPE && supportCallback != null) {
                        supportCallback.isSupport(SupportCallback.Status.SUPPORTED);
                        supportCallback = null;
                    }
                } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    if (type == AlgInitType.TYPE && supportCallback != null) {
                        supportCallback.isSupport(SupportCallback.Status.SUPPORTED);
                        supportCallback = null;
                    }
                } else if (code == HttpURLConnection.HTTP_NOT_FOUND && type == AlgInitType.TYPE) {
                    if (supportCallback != null) {
                        supportCallback.isSupport(SupportCallback.Status.UNSUPPORTED);
                        supportCallback = null;
                    }
                } else {
                    if (type == AlgInitType.TYPE && supportCallback != null) {
                        supportCallback.isSupport(SupportCallback.Status.UNKNOWN);
                        supportCallback = null;
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (retryCount <= 10) {
                    // Passes the stored callback back in, so the retry reports to the same caller.
                    requestSupportCheck(type, name, supportCallback);
                    ++retryCount;
                } else if (type == AlgInitType.TYPE && supportCallback != null) {
                    supportCallback.isSupport(SupportCallback.Status.UNKNOWN);
                    supportCallback = null;
                }

                EventMessage messageEvent = new EventMessage();
                messageEvent.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
                EventBus.getDefault().post(messageEvent);
                SdkController.lastStatusCode = messageEvent.statusCode;
            }
        });

    }

    /**
     * Returns null when the file can't be read; callers take null as no local copy. Dots in the
     * name become dashes to match saveConfigFile.
     */
    private byte[] readConfigFile(String fileName) {
        String name = fileName.replaceAll("\\.", "-");
        File file = new File(DirUtils.getStorageDir(context, context.getApplicationInfo().targetSdkVersion).getPath() + File.separator + "WH_CONFIG", name);
        byte[] bytes = null;
        try {
            bytes = DirUtils.readFileBytes(file.getPath());
        } catch (IOException e) {
            Logger.printException(e);
        }
        return bytes;
    }

    /**
     * Chooses a branch by name, and the order of the tests matters: the LABEL name is tested
     * first, then any name containing the device tag, then the CUSTOM parameters file parsed as a
     * JSON LogConfig, and everything else is cached as a network model.
     */
    private void applyConfig(byte[] buf, String fileName, AlgInitType type) {
        if (fileName.equals(AlgInitType.LABEL.getName())) {
            labelLoadSuccess = JniUtil.initAlg(buf, buf.length, type) == 0;
        } else if (fileName.contains(DeviceInfo.getDeviceTag())) {
            modelLoadSuccess = JniUtil.initAlg(buf, buf.length, type) == 0;
        } else {
            if (type.equals(AlgInitType.CUSTOM)) {
                Gson gson = new Gson();
                // new String(buf) decodes with the platform default charset.
                LogConfig logConfig = gson.fromJson(new String(buf), LogConfig.class);
                SdkState.getInstance().setLogConfig(logConfig);
            } else {
                /* 缓存所有的模型文件，用于验证 */
                cacheModel(fileName, buf);
            }
        }

        // Recomputed after every file, so whichever file completes the set triggers the steps
        // below in any order of arrival. A file applied after that runs them again.
        boolean isConfigured = labelLoadSuccess && modelLoadSuccess && mtcnnLoadSuccess;
        SdkState.getInstance().setConfigured(isConfigured);
        Logger.info("loadCameraParams isLabelLoadSuccess:" + labelLoadSuccess +
                " isModelLoadSuccess:" + modelLoadSuccess +
                " isMtcnnLoadSuccess:" + mtcnnLoadSuccess);

        if (isConfigured) {
            // 应用相机内参
            CameraIntrinsics cameraIntrinsics = (CameraIntrinsics) Preferences.getObject(context, CameraIntrinsicsConfig.cameraIntrinsicsKey, CameraIntrinsics.class);
            if (cameraIntrinsics != null) {
                JniUtil.setCameraOptimization(cameraIntrinsics.fx, cameraIntrinsics.fy, cameraIntrinsics.cx, cameraIntrinsics.cy);
                Logger.debug("Reset Camera Intrinsics...；" + cameraIntrinsics.toString());
            }

            Logger.debug("config files prepared...");
            // 上传日志
            LogManager.getInstance().uploadQueryLog();

            try {
                AltavioDetector.getInstance(context).prepare(true);
            } catch (SdkException e) {
                Logger.printException(e);
            }
        }
    }

    /**
     * Synchronized because downloads finish on callback threads. Verification runs only when the
     * count of distinct names reaches the number of model names, and it stops at the first
     * non-zero result, leaving the mtcnn flag false.
     */
    private synchronized void cacheModel(String fileName, byte[] buf) {
        modelBytes.put(fileName, buf);

        if (modelBytes.size() == NetworkModelFiles.fileNames.length) {
            // verify all cached models
            for (String key : NetworkModelFiles.fileNames) {
                int result = verifyModel(key);
                if (result != 0) {
                    return;
                }
            }
            mtcnnLoadSuccess = true;
        }
    }

    /**
     * Returns initAlg's status for one cached model, where 0 means it loaded.
     */
    private int verifyModel(String fileName) {
        byte[] buf = modelBytes.get(fileName);
        return JniUtil.initAlg(buf, buf.length, AlgInitType.MODEL);
    }

    /**
     * Sends the current time as a string. On success the level is stored plus one, and the server
     * offset is in seconds: a server timestamp of 1000 against a local 998 s gives 2.
     */
    private void requestLogLevel() {
        Logger.debug("requestLogLevel start...");
        long currentTimestamp = System.currentTimeMillis();
        ApiService apiService = ApiClient.getInstance().getApi();
        if (apiService == null) {
            return;
        }
        apiService.getLogLevel(String.valueOf(currentTimestamp)).enqueue(new Callback<LogResponseModel>() {

            @Override
            public void onResponse(Call<LogResponseModel> call, Response<LogResponseModel> response) {
                Logger.debug(" requestLogLevel is success :" + response.toString());
                // Resetting here also gives the config and support requests their retries back.
                retryCount = 0;
                LogResponseModel body = response.body();
                Logger.debug(" requestLogLevel is success :" + body
                        + " message:");

                if (body != null) {
                    Integer level = body.getResData();
                    long serverTimeOffset = body.getTimestamp() - (System.currentTimeMillis() / 1000);
                    SdkState.getInstance().setLogLevel(level + 1);
                    SdkState.getInstance().setServerTimeOffset(serverTimeOffset);

                    Logger.debug("requestLogLevel level:" + level);
                    Logger.debug("requestLogLevel getServiceTimestamp:" + serverTimeOffset);
                } else {
                    Logger.debug("requestLogLevel  get is success but not response body...");
                }
            }

            @Override
            public void onFailure(Call<LogResponseModel> call, Throwable t) {
                if (retryCount <= 10) {
                    requestLogLevel();
                    ++retryCount;
                } else {
                    // Once retries are exhausted the current level is written back unchanged.
                    SdkState.getInstance().setLogLevel(SdkState.getInstance().getLogLevel());
                }
                // 发送事件
                EventMessage messageEvent = new EventMessage();
                messageEvent.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
                EventBus.getDefault().post(messageEvent);
                SdkController.lastStatusCode = messageEvent.statusCode;
            }
        });
    }

    /**
     * Starts three asynchronous uploads and does not wait for them.
     */
    private void uploadLogs() {
        Logger.debug("upload logs by engine init ...");
        if (logManager != null) {
            logManager.uploadRunLogCacheAsync(context);
            logManager.uploadScanLogsAsync();
            logManager.reportLastErrorAsync();
        }
    }

    /**
     * Replaces any earlier callback, so only the latest caller is answered.
     */
    private void requestSupportCheck(AlgInitType type, String name, SupportCallback callback) {
        supportCallback = callback;
        checkDeviceSupport(type, name);
    }

    /**
     * Resolution runs on TaskExecutor, and an empty originUrl falls back to ServerConfig.host. A
     * trailing dot is stripped, so "api.example.com." becomes "api.example.com", before the domain
     * is saved and ApiClient is rebuilt as an https base URL. An empty result leaves ApiClient
     * untouched, and the fallback resolvers are tried from resolveCname.
     */
    void redirectByDns(final String originUrl, final String dnsResolver) {
        Logger.verbose("traverse :" + originUrl + " dns:" + dnsResolver);
        traverseStartTime = System.currentTimeMillis();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 如果没有域名，使用默认的域名
                String cname;
                if (originUrl.isEmpty()) {
                    cname = resolveCname(ServerConfig.host, dnsResolver);
                } else {
                    cname = resolveCname(originUrl, dnsResolver);
                }
                if (cname == null || cname.isEmpty()) {
                    Logger.debug("check redirect url:" + originUrl + "detected cname null or empty...");
                    return;
                }
                /* 去掉末尾的. */
                if (cname.endsWith(".")) {
                    cname = cname.substring(0, cname.length() - 1);
                }
                Logger.debug("redirectDNS url :" + cname);
                SdkState.getInstance().setServerDomain(cname);
                ApiClient.getInstance().init("https://" + cname + "/");
            }
        });
    }

    /**
     * Without ACCESS_NETWORK_STATE a status is posted and no request starts. The resolver comes
     * from the network; when that is empty, the next unused fallback is taken.
     */
    void startNetworkRequest(String key) {
        if (ActivityCompat.checkSelfPermission(AltavioManager.getContext(), Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.debug("lack access wifi state permission...");
            int statusCode = SdkException.StatusCode.LACK_ACCESS_WIFI_STATE_PERMISSION.ordinal();
            EventBus.getDefault().post(new EventMessage(statusCode));
            return;
        }
        String dnsServer = NetworkChecker.getServerAddress();
        Logger.debug("beijing-startNetworkRequest");
        if (dnsServer.isEmpty() && dnsIndex < dnsServers.length) {
            dnsServer = dnsServers[dnsIndex];
            dnsIndex++;
        }
        redirectByDns(key, dnsServer);
    }

    /**
     * The previous server domain is read before the loads start, because every load below is
     * asynchronous and this call returns before any of them finish.
     */
    void initialize() {
        String previousServerDomain = SdkState.getInstance().getServerDomain();
        loadAllConfigs();
        requestLogLevel();
        uploadLogs();

        if (!Flags.FALSE) {
            setServerAddress(previousServerDomain);
        }
    }

    /**
     * Parameters, network models, the device file and the label file are requested in that order,
     * but their callbacks can finish in any order; the flags in applyConfig allow for that.
     */
    void loadAllConfigs() {
        // 加载其他配置文件
        loadConfig(AlgInitType.CUSTOM, "parameters");
        for (String fileName : NetworkModelFiles.fileNames) {
            loadConfig(AlgInitType.MODEL, fileName);
        }

        String name = DeviceInfo.getDeviceTag();

        loadConfig(AlgInitType.TYPE, name);
        loadConfig(AlgInitType.LABEL, AlgInitType.LABEL.getName());
    }

    /**
     * Removes the same set of files from disk; the load flags, pendingFiles and stored timestamps
     * are left as they are.
     */
    public void deleteAllConfigs() {
        for (String fileName : NetworkModelFiles.fileNames) {
            deleteConfigFile(AlgInitType.MODEL, fileName);
        }

        String name = DeviceInfo.getDeviceTag();

        deleteConfigFile(AlgInitType.TYPE, name);
        deleteConfigFile(AlgInitType.LABEL, AlgInitType.LABEL.getName());
        deleteConfigFile(AlgInitType.CUSTOM, "parameters");
    }

    /**
     * With write permission the file is written on a background task, with dots in the name turned
     * into dashes as readConfigFile expects. Without it, the bytes are kept in pendingFiles under
     * the original name.
     */
    void saveConfigFile(byte[] buf, String fileName) {
        if (!permissionsChecker.lackPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final String name = fileName.replaceAll("\\.", "-");
            Logger.info("file name :" + fileName);
            // 定义文件存储路径
            final File dir = DirUtils.getStorageDir(context, context.getApplicationInfo().targetSdkVersion);
            final File cacheDir = new File(dir, "WH_CONFIG");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    DirUtils.writeFileBytes(cacheDir.getPath(), name, buf);
                }
            });
        } else {
            pendingFiles.put(fileName, buf);
        }
    }

    /**
     * Does nothing while permission is still missing. With permission, each entry goes through
     * saveConfigFile and is written rather than queued again, and the iterator's remove drops it
     * from the map while the loop runs.
     */
    void flushPendingFiles() {
        if (!pendingFiles.isEmpty()) {
            if (!permissionsChecker.lackPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Iterator<Map.Entry<String, byte[]>> iterator = pendingFiles.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, byte[]> entry = iterator.next();
                    saveConfigFile(entry.getValue(), entry.getKey());
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Asks about the file named by this device's tag; the answer arrives through the callback.
     */
    public void checkSupport(SupportCallback callback) {
        requestSupportCheck(AlgInitType.TYPE, DeviceInfo.getDeviceTag(), callback);
    }

    /**
     * Runs a check that earlier found no ApiService again, using the callback stored at that time.
     */
    public void retrySupportCheck() {
        if (supportCheckPending) {
            supportCheckPending = false;
            checkSupport(supportCallback);
        }
    }

    /**
     * Ends a pending check with UNKNOWN; the stored callback is not cleared here.
     */
    public void failSupportCheck() {
        if (supportCheckPending) {
            supportCheckPending = false;
            if (supportCallback != null) {
                supportCallback.isSupport(SupportCallback.Status.UNKNOWN);
            }
        }
    }
}
