/*
 * Collects device, app and signing strings, an int log level and a list of log entries into one
 * mutable request object. Each field has a plain setter and getter that store and return the value
 * as given, with no validation. The only defaults are Java's own: the strings and the list start
 * null and the level starts at 0. No setter reads or depends on another field, so the setters can
 * be called in any order. The class has no toString of its own, so printing it shows Object's
 * default form rather than the field values.
 */
package com.altavio.lightidlib.network.retrofit.model;

import java.util.List;

public class SDKRunLogRequestBody {

    private String deviceUuid;
    private String lidVersion;
    private String appVersion;
    private String deviceIdfa;
    private String deviceIdfv;
    private String platform;
    private String deviceImei;
    private String osVersion;
    private String appUserId;
    private String lidKey;
    private String lidNonce;
    private String deviceImsi;
    private String deviceModel;
    /**
     * The spelling stands as it is in the field, the setter and the getter, so renaming it means
     * changing all three together.
     */
    private String lidSingnature;
    /**
     * A primitive int, so it reads 0 rather than null when never set, and code that checks it
     * cannot tell an unset level from an explicit 0.
     */
    private int logsLevel;
    /**
     * Holds entries of this class's own nested LogsEntity type, which is a different type from the
     * LogsEntity nested in UserRequestBody.
     */
    private List<LogsEntity> logs;

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setLidVersion(String lidVersion) {
        this.lidVersion = lidVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceIdfa(String deviceIdfa) {
        this.deviceIdfa = deviceIdfa;
    }

    public void setDeviceIdfv(String deviceIdfv) {
        this.deviceIdfv = deviceIdfv;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * The parameter is named appId, but the value lands in appUserId and comes back through
     * getAppUserId.
     */
    public void setAppUserId(String appId) {
        this.appUserId = appId;
    }

    public void setLidKey(String lidKey) {
        this.lidKey = lidKey;
    }

    public void setLidNonce(String lidNonce) {
        this.lidNonce = lidNonce;
    }

    public void setDeviceImsi(String deviceImsi) {
        this.deviceImsi = deviceImsi;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setLidSingnature(String lidSingnature) {
        this.lidSingnature = lidSingnature;
    }

    /**
     * Keeps the caller's list itself, so entries added to that list afterward become part of this
     * request too.
     */
    public void setLogs(List<LogsEntity> logs) {
        this.logs = logs;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getLidVersion() {
        return lidVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceIdfa() {
        return deviceIdfa;
    }

    public String getDeviceIdfv() {
        return deviceIdfv;
    }

    public String getPlatform() {
        return platform;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public String getLidKey() {
        return lidKey;
    }

    public String getLidNonce() {
        return lidNonce;
    }

    public String getDeviceImsi() {
        return deviceImsi;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getLidSingnature() {
        return lidSingnature;
    }

    public List<LogsEntity> getLogs() {
        return logs;
    }


    /**
     * Returns the stored level unchanged, with no range check in either this getter or its setter.
     */
    public int getLogsLevel() {
        return logsLevel;
    }

    public void setLogsLevel(int logsLevel) {
        this.logsLevel = logsLevel;
    }

    /**
     * Static, so log entries can be built on their own before being put into a list and passed to
     * setLogs. It pairs two int codes with a description, a date string and a coordinate pair.
     */
    public static class LogsEntity {

        private int lidLogModel;
        private int errorType;
        private String errorDesc;
        private String recordDate;
        /**
         * These are primitive doubles, so an entry whose position was never set carries 0.0 for
         * both coordinates rather than null.
         */
        private double latitude;
        private double longitude;

        public void setLidLogModel(int lidLogModel) {
            this.lidLogModel = lidLogModel;
        }

        public void setErrorType(int errorType) {
            this.errorType = errorType;
        }

        public void setErrorDesc(String errorDesc) {
            this.errorDesc = errorDesc;
        }

        public void setRecordDate(String recordDate) {
            this.recordDate = recordDate;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getErrorDesc() {
            return errorDesc;
        }

        public int getErrorType() {
            return errorType;
        }

        public double getLatitude() {
            return latitude;
        }

        public String getRecordDate() {
            return recordDate;
        }


        public int getLidLogModel() {
            return lidLogModel;
        }

        public double getLongitude() {
            return longitude;
        }

        /**
         * Lists the six fields in an order unlike their declaration. The strings are quoted and
         * the numbers are not, so a missing description shows as 'null' but a missing coordinate
         * shows as 0.0.
         */
        @Override
        public String toString() {
            return "LogsEntity{" +
                    "errorDesc='" + errorDesc + '\'' +
                    ", errorType=" + errorType +
                    ", latitude=" + latitude +
                    ", recordDate='" + recordDate + '\'' +
                    ", lidLogModel=" + lidLogModel +
                    ", longitude=" + longitude +
                    '}';
        }
    }
}
