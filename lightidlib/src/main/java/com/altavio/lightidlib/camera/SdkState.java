/*
 * Holds process-wide SDK state in one lazily created instance: server domain, token and app id
 * used for signing, the latest location, camera configuration, log settings, server time offset
 * and a queue of IMU samples. Setting a non-null camera config marks the camera ready and notifies
 * every registered StateListener with CAMERA_CONFIG, while a null config only clears the ready
 * flag. findNearestImu consumes the sample queue from its head, and getLogConfig falls back to
 * built-in defaults when no config has been set.
 */
package com.altavio.lightidlib.camera;

import android.location.Location;

import com.altavio.lightidlib.config.SecretKeyConfig;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.jni.CameraConfig;
import com.altavio.lightidlib.log.LogManager;
import com.altavio.lightidlib.model.LocationSample;
import com.altavio.lightidlib.model.LogConfig;
import com.altavio.lightidlib.network.retrofit.model.LidListResModel;
import com.altavio.lightidlib.util.DeviceInfo;
import com.altavio.lightidlib.util.LocationHelper;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.StringFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SdkState {

    private List<LidListResModel.DataBean> dataBeans;

    private Location location;

    private CameraConfig cameraConfig;

    private boolean configured;

    private String serverDomain;

    private String token;

    private String appId;
    /**
     * Defaults to 5 until setLogLevel is called. That setter also passes the value to LogManager
     * as the log level.
     */
    private int logLevel=5;

    private long serverTimeOffset;

    private LogConfig logConfig;

    /**
     * Kept in step with cameraConfig by setCameraConfig: true after a non-null config, false after
     * null.
     */
    public boolean cameraReady;

    private static SdkState instance;

    /**
     * FIFO of IMU samples; findNearestImu polls from the head, so both matched and skipped samples
     * leave the queue.
     */
    private volatile ConcurrentLinkedQueue<LocationSample> imuQueue =new ConcurrentLinkedQueue<>();

    /**
     * Holds no duplicates because addListener checks contains first; listeners are notified in the
     * order they were added.
     */
    private List<StateListener> listeners = new ArrayList<>();

    private SdkState() {
        new ArrayList<>();
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static SdkState getInstance(){
        if (instance == null) {
            instance = new SdkState();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Fetches the secret key through DeviceInfo.readMetaData under SecretKeyConfig.secretKeyName,
     * appends it to the current token and returns the MD5 of the combined string, so setToken must
     * run first for the token to be part of the signature.
     */
    public String computeSign() {
        String secretKey= DeviceInfo.readMetaData(AltavioManager.getContext(),SecretKeyConfig.secretKeyName);
        return StringFormatter.md5(getToken()+secretKey);
    }

    public void setServerDomain(String serverDomain) {
        this.serverDomain = serverDomain;
    }

    public String getServerDomain() {
        return serverDomain;
    }

    void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return this.location;
    }

    public List<LidListResModel.DataBean> getDataBeans() {
        return dataBeans;
    }

    /**
     * Polls queued IMU samples until one lies within 10,000,000 of the given timestamp;
     * samples polled on the way are discarded.
     */
    public float[] findNearestImu(long currentTimestamp) {
        // Example: for a timestamp of 1,000,000,000 with queued samples at 980,000,000 and
        // 995,000,000, the first differs by 20,000,000 and is dropped, the second by 5,000,000 and
        // its x, y, z are returned; with no match, the queue ends up empty and null is returned.
        while (!imuQueue.isEmpty()) {
            LocationSample locationSample = imuQueue.poll();
            // poll can still return null if another thread drained the queue after the isEmpty
            // check; the loop then re-checks.
            if (locationSample != null) {
                long imuTimestamp = locationSample.timestamp;
                long diff = currentTimestamp - imuTimestamp;
                if (Math.abs(diff) < 10000000L) {
                    float[] imuArray = new float[3];
                    imuArray[0] = locationSample.locationX;
                    imuArray[1] = locationSample.locationY;
                    imuArray[2] = locationSample.locationZ;
                    return imuArray;
                }
            } else {
                Logger.debug("not find nearest imu data...");
            }
        }
        return null;
    }

    /**
     * Each Location delivered by LocationHelper replaces the stored one, so getLocation returns
     * null until the first callback and the latest value afterwards.
     */
    void registerLocationListener() {
        LocationHelper.getInstance(AltavioManager.getContext()).requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                SdkState.getInstance().setLocation(location);
            }
        });
    }

    /**
     * Listeners are notified only when the config is non-null.
     */
    public void setCameraConfig(CameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
        if (cameraConfig!=null){
            cameraReady=true;
            notifyListeners();
        }else {
            cameraReady=false;
        }
    }

    public CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public boolean isConfigured() {
        return configured;
    }

    /**
     * Always reports CAMERA_CONFIG, whatever changed.
     */
    public void notifyListeners() {
        Logger.info("mSubList:" + listeners.size());
        for (StateListener onResultListener : listeners) {
            onResultListener.onStateChanged(StateListener.ChangeType.CAMERA_CONFIG);
        }
    }

    public void addListener(StateListener listener) {
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public interface StateListener {
        enum ChangeType {
            CAMERA_CONFIG,
            LABEL,
            MODEL
        }

        void onStateChanged(ChangeType changeType);
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        LogManager.getInstance().setLogLevel(this.logLevel);
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setServerTimeOffset(long serverTimeOffset) {
        this.serverTimeOffset = serverTimeOffset;
    }

    public long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public void setLogConfig(LogConfig logConfig) {
        this.logConfig = logConfig;
        Logger.debug("logConfig\uff1b"+(logConfig!=null?logConfig.toString():"null"));
    }

    /**
     * When no config is set, builds defaults where each entry is a list of a name followed by its
     * value(s): exception pictures per day 100, debug pictures per day 10, JPEG quality 0.7, and a
     * config version entry. The result is stored, so later calls return the same object until
     * setLogConfig replaces it.
     */
    public LogConfig getLogConfig(){
        if (logConfig==null){
            synchronized (this){
                logConfig=new LogConfig();
                List<String> maxs=new ArrayList<>();
                maxs.add("THRESHOLD_EXCEPTION_PIC_DAY_MAX");
                maxs.add("100");
                logConfig.setThresholdExceptionPicDayMax(maxs);
                List<String> debugs=new ArrayList<>();
                debugs.add("THRESHOLD_DEBUG_PIC_DAY_MAX");
                debugs.add("10");
                logConfig.setThresholdDebugPicDayMax(debugs);
                List<String> config_versions=new ArrayList<>();
                config_versions.add("CONFIG_VERSION");
                config_versions.add("v0.1");
                config_versions.add("65e9ab3f2fe408f533a10119d758f081");
                logConfig.setConfigVersion(config_versions);
                List<String> qualitys=new ArrayList<>();
                qualitys.add("QUALITY_JPG_PIC");
                qualitys.add("0.7");
                logConfig.setQualityJpgPic(qualitys);

            }
        }
        return logConfig;
    }
}
