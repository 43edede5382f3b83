/*
 * Holds the SDK lifecycle as one process-wide instance. init checks the internet permission,
 * installs the crash handler, gets the camera detector and starts network monitoring. start checks
 * runtime permissions and starts the camera with the caller's callback, and stop and destroy undo
 * this. The instance shares the static lastStatusCode, the initialized flag and the RunState
 * between calls. Connectivity changes reach reconnectNet through netStateListener, and EventBus
 * messages either continue config setup or forward status codes to the callback. init must come
 * before start, and stop before resetConfig or a domain redirect.
 */
package com.altavio.lightidlib.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.altavio.lightidlib.Flags;
import com.altavio.lightidlib.broadcast.NetStateChangeReceiver;
import com.altavio.lightidlib.cache.AltavioInfoCache;
import com.altavio.lightidlib.config.CameraIntrinsicsConfig;
import com.altavio.lightidlib.crash.CrashHandler;
import com.altavio.lightidlib.engine.PermissionsChecker;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.engine.SdkException;
import com.altavio.lightidlib.engine.SdkException.StatusCode;
import org.greenrobot.eventbus.EventBus;
import com.altavio.lightidlib.eventbus.EventMessage;
import org.greenrobot.eventbus.Subscribe;
import com.altavio.lightidlib.collect.DeviceInfo;
import com.altavio.lightidlib.interfaces.AltavioCallBack;
import com.altavio.lightidlib.interfaces.SupportCallback;
import com.altavio.lightidlib.interfaces.UploadStatusCallback;
import com.altavio.lightidlib.jni.JniUtil;
import com.altavio.lightidlib.log.LogManager;
import com.altavio.lightidlib.model.CameraIntrinsics;
import com.altavio.lightidlib.model.LogConfig;
import com.altavio.lightidlib.model.QCMInfo;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.NetworkChecker;
import com.altavio.lightidlib.util.Preferences;
import com.altavio.lightidlib.util.TaskExecutor;
import com.altavio.lightidlib.util.TimeUtil;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Obtained only through getInstance, because the constructor is private and registers the instance
 * with EventBus.
 */
public class SdkController {

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built object, and so
     * that destroy clearing it is seen by other threads.
     */
    private static volatile SdkController instance = null;

    public Application application;

    private volatile boolean initialized;
    private PermissionsChecker permissionsChecker;

    private CallbackCameraController cameraManager;

    private ConfigManager netManager;
    /**
     * start sets this to START and stop sets it back to STOP. start, redirectDns and resetConfig
     * read it to refuse calls made in the wrong phase.
     */
    private RunState state = RunState.STOP;

    /**
     * Holds a StatusCode ordinal, not the enum itself. checkInternetPermission and checkPermission
     * set it. resetStatus and stop put it back to CORRECT, and reportStatus resets it through
     * resetStatus right after delivering a code.
     */
    static volatile int lastStatusCode = StatusCode.CORRECT.ordinal();
    /**
     * Becomes true after one pass of checkPermissions that throws nothing, so later start calls
     * skip the permission scan.
     */
    private boolean permissionsChecked;
    private AltavioCallBack callback;

    /**
     * True from the moment reconnectNet issues a request until the network drops. It keeps
     * repeated onConnected events from issuing duplicate requests.
     */
    private boolean netRestartPending;

    /**
     * triggerUpload sets this. notifyUploadFailed clears it, but only when an upload callback is
     * present.
     */
    protected boolean uploadPending;
    protected UploadStatusCallback uploadCallback;

    /**
     * Single permit. In this class only resetConfig takes it, so overlapping resets run one after
     * another.
     */
    private Semaphore initLock = new Semaphore(1);

    /**
     * Registering here lets onEventMessage receive events from the first getInstance call onward.
     * destroy unregisters.
     */
    private SdkController() {
        EventBus.getDefault().register(this);
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists. After destroy sets
     * instance to null, the next call builds and registers a new controller.
     */
    public static SdkController getInstance() {
        if (null == instance) {
            synchronized (SdkController.class) {
                if (null == instance) {
                    instance = new SdkController();
                }
            }
        }
        return instance;
    }

    private boolean isInitialized(){return initialized;}

    /**
     * startNetMonitor adds this to NetStateChangeReceiver, so connectivity changes drive config
     * requests.
     */
    private NetStateChangeReceiver.NetworkListener netStateListener = new NetStateChangeReceiver.NetworkListener() {
        @Override
        public void onConnected() {
            // This skips the call once reconnectNet has marked a request as started, until the
            // network drops.
            if(!netRestartPending)
            {
                reconnectNet();
            }
        }

        @Override
        public void onDisconnected() {
            // A request started before the drop is over, so the next connection starts a new one.
            netRestartPending = false;
        }
    };

    /**
     * The context parameter is not read. Registration happens only while SdkState has no location,
     * so repeated start calls do not stack listeners.
     */
    private void ensureLocationListener(@NonNull Context context) {
        SdkState sdkState=SdkState.getInstance();
        if( sdkState.getLocation() == null ) // No location registered yet
        {
            sdkState.registerLocationListener();
        }
    }

    /**
     * The PermissionsChecker is created here from application, which is why init assigns
     * application first. checkPermissions later uses this same checker without a null check.
     */
    private void checkInternetPermission() throws SdkException{
        if(null == permissionsChecker ) {
            permissionsChecker = new PermissionsChecker(application);
        }
        if(permissionsChecker.lackPermission(Manifest.permission.INTERNET)) {
            lastStatusCode = StatusCode.LACK_INTERNET_PERMISSION.ordinal();
            Logger.e("" + StatusCode.LACK_INTERNET_PERMISSION.toString());
            throw new SdkException(lastStatusCode);
        }
    }

    /**
     * Keeps any existing detector, so a repeated init does not replace the camera manager.
     */
    private void initCameraManager() throws SdkException{

        if(cameraManager == null)
        {
            cameraManager = AltavioDetector.getInstance(application);
        }
    }

    /**
     * There are three paths. Offline with Flags.useLocalConfig loads configs from local storage
     * and then still throws INTERNET_ANOMALY. Online calls reconnectNet and returns. Offline
     * without local config only throws. Because the listener is already registered, a later
     * reconnection still issues the request.
     */
    private void startNetMonitor() throws SdkException{

        if(null == netManager) {
            netManager = new ConfigManager(application);
        }

        NetStateChangeReceiver.register(application);
        NetStateChangeReceiver.addListener(netStateListener);

        if(Flags.useLocalConfig && !NetworkChecker.isNetworkConnected()) {
            netManager.loadAllConfigs();
        }
        else if(NetworkChecker.isNetworkConnected())
        {
            reconnectNet();
        }
        if(!NetworkChecker.isNetworkConnected()) {
            Logger.e("internet anomaly sth. wrong...");
            throw new SdkException(StatusCode.INTERNET_ANOMALY.ordinal());
        }
    }

    private void initCrashHandler(@NonNull Application application) {
        CrashHandler.getInstance().init(application);
    }

    /**
     * The empty string asks ConfigManager for its default request. redirectDns passes an explicit
     * domain instead. Nothing happens before startNetMonitor has created netManager.
     */
    private void reconnectNet() {

        if(netManager != null ) {
            netRestartPending = true;
            netManager.startNetworkRequest("");
        }
    }

    private void resetStatus() {
        lastStatusCode = StatusCode.CORRECT.ordinal();
    }

    /**
     * Runs on TaskExecutor so the UUID is created off the calling thread. Exceptions are logged
     * there and never reach the start caller.
     */
    private void initDeviceId(Context context) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    DeviceInfo.createDeviceUuid(context);
                }catch (Exception ex)
                {
                    Logger.d("initDeviceId:" + ex.toString());
                    Logger.logException(ex);
                }
            }
        });
    }

    /**
     * Returns true or throws. It stops at the first missing permission that checkPermission maps
     * to an error. Missing permissions that are not in that mapping do not stop the loop.
     */
    private boolean checkPermissions() throws SdkException{

        if(permissionsChecker.lacksPermissions()){
            final List<String> permissions = permissionsChecker.getMissingPermissions();
            for(String permission : permissions) {

                checkPermission(permission);
            }
        }
        return true;
    }


    /**
     * Maps a permission to its status code, and both storage permissions share one code. For
     * example, a missing CAMERA permission is reported to the callback as LACK_CAMERA_PERMISSION's
     * ordinal, lastStatusCode is reset to CORRECT by reportStatus, and an SdkException carrying
     * that ordinal is thrown. Unlisted permissions leave lastStatusCode at CORRECT.
     */
    private void checkPermission(String permission) throws SdkException{

        StatusCode code;

        switch(permission){
            case Manifest.permission.CAMERA:
                code = StatusCode.LACK_CAMERA_PERMISSION;
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                code = StatusCode.LACK_EXTERNAL_STORAGE_PERMISSION;
                break;
            case Manifest.permission.ACCESS_WIFI_STATE:
                code = StatusCode.LACK_ACCESS_WIFI_STATE_PERMISSION;
                break;
            case Manifest.permission.INTERNET:
                code = StatusCode.LACK_INTERNET_PERMISSION;
                break;
            case Manifest.permission.ACCESS_NETWORK_STATE:
                code = StatusCode.LACK_ACCESS_NETWORK_STATE_PERMISSION;
                break;

            default:
                code = StatusCode.CORRECT;
        }

        lastStatusCode = code.ordinal();
        if(code != StatusCode.CORRECT) {

            reportStatus(lastStatusCode);
            Logger.e("" + code.toString());
            throw new SdkException(code.ordinal());
        }
    }

    private void stopUploadTask() {
        AltavioInfoCache.getInstance().cancelRequest();
    }

    /**
     * Reads CameraController2's static debug counters at the moment of the call and serializes
     * them with Gson. The UUID stays unset while application is null.
     */
    private String buildInfoJson() {
        QCMInfo qcmInfo = new QCMInfo();
        qcmInfo.setCapturePictureState(CameraController2.debugCapture ? "yes" : "no");
        qcmInfo.setVersion(getVersion());
        qcmInfo.setLogLevel(LogManager.getInstance().getLogLevel()+"");
        qcmInfo.setFrameIndex(CameraController2.frameCounter+"");
        qcmInfo.setFrameInterval(CameraController2.frameDurationMs+"ms");
        if(application != null) {
            qcmInfo.setUUID(DeviceInfo.getStoredUuid(application));
        }

        return new Gson().toJson(qcmInfo,QCMInfo.class);
    }

    /**
     * Turns a missing stored UUID into an empty string, so the ALTAVIO_UUID property never returns
     * null.
     */
    private String getUuid() {
        String uuid = DeviceInfo.getStoredUuid(application);
        if(uuid == null) {
            return "";
        }
        return uuid;
    }

    private String getVersion(){
        return "altavio-sdk-android-2.2.60";
    }

    /**
     * Does nothing, and leaves uploadPending unchanged, when no upload callback has been set.
     */
    private void notifyUploadFailed() {
        if(uploadCallback != null)
        {
            this.uploadPending = false;
            uploadCallback.upload(false);
        }
    }

    /**
     * Accepts only hosts whose second-to-last label is preceded by a label that is exactly "g",
     * with optional labels in front and a .com, .cc, .net or .org ending. Each label can have up
     * to 63 characters. For example, "a.g.example.com" matches and "example.com" does not.
     */
    private void redirectDns(String domainStr) {
        if(state == RunState.START) {
            Logger.e("please call stop first...");
            return;
        }
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9][-a-zA-Z0-9]{0,62}\\.)*g\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62}\\.(com|cc|net|org)$");
        Matcher matcher = pattern.matcher(domainStr);
        if(matcher.find()) {
            netManager.startNetworkRequest(domainStr);
        }
        else{
            Logger.e("redirect dns invalid property...");
            return;
        }
    }

    /**
     * Removes the intrinsics that setCameraIntrinsics stored under the same key.
     */
    private void clearCameraOptions(Context context) {
        Logger.d("clearCacheData:clearCameraOptions");
        Preferences.removeValue(context, CameraIntrinsicsConfig.cameraIntrinsicsKey);
    }

    /**
     * Leaves the files in place when the SDK runs on local config, because loadAllConfigs in
     * startNetMonitor reads them.
     */
    private void deleteConfigFiles() {
        if(netManager != null && !Flags.useLocalConfig) {
            netManager.deleteAllConfigs();
        }
    }

    /**
     * Busy-waits on the calling thread until clearRunLogCache returns false. No sleep is involved,
     * so it holds a CPU core for as long as the log cache stays busy.
     */
    private void waitLogIdle() {

        // spin until the run-log cache has been cleared
        while(LogManager.getInstance().clearRunLogCache()){

        }
    }

    /**
     * Stores the token and the serial as the app id in SdkState before start, so they are already
     * set when the camera starts.
     */
    public void configureAndStart(String token,String serial, AltavioCallBack callBack)throws SdkException
    {
        SdkState.getInstance().setToken(token);
        SdkState.getInstance().setAppId(serial);
        start(callBack);
    }

    /**
     * initialized is set before the steps that can throw. If the permission or network check
     * fails, a second init returns early, and later start calls go ahead as if init had succeeded.
     */
    public void init(@NonNull Application application) throws SdkException{

        if(isInitialized()) {
            Logger.e("SDK has init..");
            return;
        }

        // On the first init of a calendar day, the stored date is updated and both capture-size
        // counters are reset to zero. DEBUG_QCM_DO_CAPTURE compares the manual counter against the
        // daily limit.
        String lastInitDay = (String) Preferences.getValue(application, "SDK_INIT_DATE","");
        String today = TimeUtil.getCurrentDate();
        if(lastInitDay.isEmpty() || !lastInitDay.equals(today)) {

            Logger.d("ImgBase64 lastInitDay:"+ lastInitDay+" today:"+today);
            Preferences.putValue(application, "SDK_INIT_DATE", today);
            Preferences.putValue(application, "Manual_CAPTURE_SIZE", 0L);
            Preferences.putValue(application, "AUTO_CAPTURE_SIZE", 0L);
        }

        this.initialized = true;
        this.application = application;
        initCrashHandler(application);
        checkInternetPermission();
        initCameraManager();
        startNetMonitor();
        Logger.e("sdk init start, version :" + getVersion());
    }

    /**
     * The callback is stored before the init check so that INIT_LACK can reach it through
     * reportStatus.
     */
    public void start(AltavioCallBack callback) throws SdkException{
        this.callback = callback;
        if(!isInitialized()) {
            reportStatus(StatusCode.INIT_LACK.ordinal());
            Logger.e("please init altavio first...");
            return;
        }
        if(!permissionsChecked)
            permissionsChecked = checkPermissions();

        if(state == RunState.START) {
            Logger.e("please call stop first...");
            return;
        }

        if(netManager != null) {

            // Pending files are flushed before the camera starts.
            netManager.flushPendingFiles();
        }
        if (cameraManager == null) {

            Logger.e("CameraManager init lack...wait");
            return;
        }
            // A device UUID is generated in the background only when none is stored yet.
            String uuid = DeviceInfo.getStoredUuid(application);
            if(uuid == null || uuid.isEmpty())
                initDeviceId( application );
            ensureLocationListener(application);
            cameraManager.setCallback(callback);
            cameraManager.start();

        // START is set before the connectivity check. An offline start throws INTERNET_ANOMALY
        // while the camera keeps running, and a later start is refused until stop is called.
        state = RunState.START;
        Logger.e("Altavio start...");
        if(!NetworkChecker.isNetworkConnected()){
            throw new SdkException(StatusCode.INTERNET_ANOMALY.ordinal());
        }
    }

    private enum RunState {
        START,
        STOP,
        RESTART;
    }

    /**
     * When no camera manager exists, INIT_LACK is thrown and state stays START.
     */
    public void stop() throws SdkException{
        if(state == RunState.STOP) {
            Logger.e("please call start first...");
            return;
        }

        lastStatusCode = StatusCode.CORRECT.ordinal();

        if (cameraManager != null) {
            // Buffered logs are written out before the camera stops and the info-cache request is
            // cancelled.
            LogManager.getInstance().flushAllBuffers();
            if(cameraManager != null) {
                cameraManager.clearCallback();
                cameraManager.stop();
            }

            stopUploadTask();
        }
        else{
            throw new SdkException(StatusCode.INIT_LACK.ordinal());
        }

        state = RunState.STOP;
        Logger.e("Altavio stop...");
    }

    /**
     * Tears down in order: callback, camera, log manager, receiver, native resources. The receiver
     * is unregistered with AltavioManager's context because application has already been cleared.
     * After this, getInstance returns a new controller.
     */
    public void destroy(){

        if(!isInitialized()) {
            return;
        }

        initialized = false;
        LogManager.getInstance().flushAllBuffers();

        if(cameraManager != null) {
            cameraManager.clearCallback();
            try {

                cameraManager.stop();
            } catch (SdkException e) {
                Logger.logException(e);
            }

            cameraManager.close();
            cameraManager = null;
        }
        if(application != null){
            application = null;
        }
        EventBus.getDefault().unregister(this);
        LogManager.getInstance().stop();
        NetStateChangeReceiver.unregister(AltavioManager.getContext());
        JniUtil.releaseAll();
        instance = null;
    }


    /**
     * The code is delivered without checking whether it is an error, and lastStatusCode is reset
     * even when no callback is set.
     */
    void reportStatus(int code) {

            if (callback != null) callback.result(code, null);
            resetStatus();
    }

    /**
     * The TextureView is bound before start so the camera has a surface when it starts. An
     * SdkException from start is logged instead of passed to the caller.
     */
    public void startPreview(Activity activity, TextureView textureView, AltavioCallBack callback)
    {
        if (cameraManager == null) {

            Logger.d("CameraManager init lack...wait");
            return;
        }
        cameraManager.setPreview(textureView);
        try {
            start(callback);
        }catch (SdkException ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Delegates to the camera manager, which exists only between init and destroy.
     */
    public AltavioManager.STATUS getStatus()
    {
        return cameraManager.getStatus();
    }

    /**
     * Keys are matched exactly. Any other key returns an empty string.
     */
    public String getProperty(String property)
    {
        switch(property)
        {
            case "VERSION":
                return getVersion();
            case "DEBUG_QCM_GET_INFO":
                return buildInfoJson();
            case "ALTAVIO_UUID":
                return getUuid();
        }
        return "";
    }

    /**
     * Keys are matched exactly. Unknown keys and values of the wrong type are ignored after at
     * most a log line.
     */
    public<T> void setProperty(String property, T Value)
    {
        switch(property)
        {
            case "IDENTITY":
                if(Value instanceof String) {
                    String log_user_id=(String)Value;
                    // The limit counts bytes in the default charset, not characters, so multi-byte
                    // characters use more than one unit of the 128.
                    if( log_user_id.getBytes().length > 128){
                        Logger.e("IDENTITY max length : 128");
                        return;
                    }
                    LogManager.getInstance().setAppUserId(log_user_id);
                }
                else{
                    Logger.e("IDENTITY value need String.class...");
                }
                break;
            case "DEBUG_QCM_DO_LOG_LEVEL":
                // The trigger is refused while CameraController2 reports that collection is under
                // way.
                if (Value instanceof String && !CameraController2.timeoutCollect) {

                    if(Value.equals("CMD_TRIG") ) {
                        CameraController2.debugEnabled =  true;
                        CameraController2.debugFrameCount = 1;
                    }else{
                        Logger.d("DEBUG_QCM_DO_LOG_LEVEL check input value...");
                    }
                } else {
                    Logger.d("DEBUG_QCM_DO_LOG_LEVEL value instance is wrong or log is collecting...");
                }
                break;
            case "DEBUG_QCM_DO_CAPTURE":
                if(Value instanceof String && !CameraController2.timeoutCollect) {
                    LogConfig logConfig = SdkState.getInstance().getLogConfig();
                    if(null == logConfig) {
                        notifyUploadFailed();
                        Logger.d("DEBUG_QCM_DO_CAPTURE logConfig is null...");
                        return;
                    }
                    // The second threshold entry is read as megabytes and compared against the
                    // stored byte counter. For example, "5" gives 5 × 1024 × 1024 = 5242880, and a
                    // counter at or above that blocks manual capture until the counter resets on
                    // the next day's init.
                    long maxPicSize  = Long.parseLong(logConfig.getThresholdDebugPicDayMax().get(1));
                    long realPicSize = (Long)Preferences.getValue(application, "Manual_CAPTURE_SIZE", 0L);
                    boolean sizeLimited = (realPicSize >= (maxPicSize * 1024 * 1024));
                    // On success uploadPending stays true. Every refusal path in this case calls
                    // notifyUploadFailed so that a waiting triggerUpload caller is answered.
                    if(Value.equals("CMD_TRIG") && !sizeLimited) {
                        CameraController2.debugCapture = true;
                        CameraController2.debugFrameCount = 1;
                    }
                    else {

                        notifyUploadFailed();
                        Logger.d("DEBUG_QCM_DO_CAPTURE check input value...");
                    }
                } else {
                    notifyUploadFailed();
                    Logger.d("DEBUG_QCM_DO_CAPTURE value instance is wrong or log is collecting...");
                }
                break;
            // The value is written to the log before the upload attempt, so the upload includes
            // it.
            case "upload_log":
                if(Value instanceof String) {
                    LogManager.logInfo(Log.DEBUG, (String) Value );
                    LogManager.getInstance().tryUploadRunLog();
                }
                break;
            case "SERVICE_SHELL_DOMAIN_NAME":

                if(Value instanceof String) {

                    redirectDns((String) Value);
                }else{
                    Logger.e("redirectDNS invalid property...");
                }
                break;

        }
    }

    /**
     * The intrinsics are persisted so they survive restarts, then passed to native code. The
     * method returns 0 in every case.
     */
    public int setCameraIntrinsics(int fx, int fy, int cx, int cy)
    {
        CameraIntrinsics cameraIntrinsics = new CameraIntrinsics(fx, fy, cx, cy);
        Preferences.putValue(application, CameraIntrinsicsConfig.cameraIntrinsicsKey, cameraIntrinsics);

        JniUtil.setCameraOptimization(fx, fy, cx, cy);

        return 0;
    }

    /**
     * Refused unless the SDK is stopped. An interrupted acquire is logged and not rethrown. The
     * permit is released only if it was actually acquired.
     */
    public void resetConfig(Context context) throws SdkException {

        if (state != RunState.STOP) {

            Logger.e("please call stop first...");
            return;
        }
        boolean locked = false;
        try {

            initLock.acquire();
            locked = true;

            clearCameraOptions(context);
            // Waits for the run-log cache to clear before the config files are deleted.
            waitLogIdle();
            // Configs are deleted only when not running from local config.
            deleteConfigFiles();

        } catch (InterruptedException e) {

            LogManager.logInfo(Log.ERROR, "Interrupted resetSDKConfigFile while trying to: " + e.toString());

        } finally {
            if (locked) {
                initLock.release();
            }
        }
    }

    /**
     * netManager exists only after init has run startNetMonitor.
     */
    public void setSupportCallback(SupportCallback callback) {
        if(null == netManager) {
            Logger.e("please init altavio first...");
            return;
        }
        netManager.checkSupport(callback);
    }

    /**
     * The result arrives through the upload callback. Failures call notifyUploadFailed
     * synchronously inside setProperty.
     */
    public void triggerUpload(UploadStatusCallback callback) {
        uploadCallback = callback;
        uploadPending = true;
        setProperty("DEBUG_QCM_DO_CAPTURE", "CMD_TRIG");
    }

    /**
     * Runs on the posting thread, which is EventBus's default mode. The two CNAME events continue
     * or fail the config and support check. Any other event passes its statusCode to the callback
     * through reportStatus.
     */
    @Subscribe
    public void onEventMessage(EventMessage msg) {
        Logger.d("EventMessage:" + msg.statusCode);
        if (msg.event != null && msg.event.equals(EventMessage.ASYN_EVENT.CNAME_INIT)) {
            // continue init
            if(netManager != null ) {
                netManager.initialize();
                netManager.retrySupportCheck();
            }
        }
        else if (msg.event != null && msg.event.equals(EventMessage.ASYN_EVENT.CNAME_INIT_FAIL)) {
            if(netManager != null ) {
                netManager.failSupportCheck();
            }
        }
        else{
            reportStatus(msg.statusCode);
        }
    }

}
