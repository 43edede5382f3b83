/*
 * Collects the same device, app and signing strings as SDKRunLogRequestBody, but with no log level
 * field. It also carries a list of its own position entries. Every field has a plain setter and
 * getter that store and return the value unchanged, and the strings and list start null. toString
 * prints every top-level field and then each entry, using the entries' own toString through the
 * list's string form.
 */
package com.altavio.lightidlib.network.retrofit.model;

import java.util.List;

public class UserRequestBody {

    private String deviceUuid;
    private String lidVersion;
    private String appVersion;
    private String deviceIdfa;
    private String deviceIdfv;
    private String platform;
    private String deviceImei;
    private String osVersion;
    /**
     * Written as appUserID with an uppercase ID, unlike appUserId in SDKRunLogRequestBody. Code
     * that moves values between the two classes must use the matching accessor names.
     */
    private String appUserID;
    private String lidKey;
    private String lidNonce;
    private String deviceImsi;
    private String deviceModel;
    private String lidSingnature;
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
     * The parameter is named appId, but the value lands in appUserID and is read back with
     * getAppUserID.
     */
    public void setAppUserID(String appId) {
        this.appUserID = appId;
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
     * Keeps the caller's list reference, so later changes to that list appear in this object and
     * in its toString output.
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

    public String getAppUserID() {
        return appUserID;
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
     * Labels appUserID as appId in the output, so a printed value marked appId comes from
     * getAppUserID. Values are quoted, so an unset field appears as 'null'. For example, a body
     * with only platform set prints platform='android' among eleven other 'null' strings, and ends
     * with logs=null.
     */
    @Override
    public String toString() {
        return "UserRequestBody{" +
                "deviceUuid='" + deviceUuid + '\'' +
                ", lidVersion='" + lidVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", deviceIdfa='" + deviceIdfa + '\'' +
                ", deviceIdfv='" + deviceIdfv + '\'' +
                ", platform='" + platform + '\'' +
                ", deviceImei='" + deviceImei + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", appId='" + appUserID + '\'' +
                ", lidKey='" + lidKey + '\'' +
                ", lidNonce='" + lidNonce + '\'' +
                ", deviceImsi='" + deviceImsi + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", lidSingnature='" + lidSingnature + '\'' +
                ", logs=" + logs +
                '}';
    }

    /**
     * This is a distinct static nested type that shares its simple name with
     * SDKRunLogRequestBody.LogsEntity. Any code that imports both must qualify one of them. It
     * records a position, an id and a date string rather than error details.
     */
    public static class LogsEntity {

        /**
         * The coordinates are doubles, so a float value such as LocationSample.locationX widens
         * without loss when passed to these setters.
         */
        private double locationX;
        private double locationY;
        private double locationZ;
        /**
         * A long id, which starts at 0 when never set.
         */
        private long lid;
        private String recordDate;

        public void setLocationX(double locationX) {
            this.locationX = locationX;
        }

        public void setLocationY(double locationY) {
            this.locationY = locationY;
        }

        public void setLocationZ(double locationZ) {
            this.locationZ = locationZ;
        }

        public void setLid(long lid) {
            this.lid = lid;
        }

        public void setRecordDate(String recordDate) {
            this.recordDate = recordDate;
        }

        public double getLocationX() {
            return locationX;
        }

        public double getLocationY() {
            return locationY;
        }

        public double getLocationZ() {
            return locationZ;
        }

        public long getLid() {
            return lid;
        }

        public String getRecordDate() {
            return recordDate;
        }

        /**
         * Prints the three coordinates, then lid, then the quoted date. An entry with nothing set
         * shows locationX=0.0, locationY=0.0, locationZ=0.0, lid=0, recordDate='null'.
         */
        @Override
        public String toString() {
            return "LogsEntity{" +
                    "locationX=" + locationX +
                    ", locationY=" + locationY +
                    ", locationZ=" + locationZ +
                    ", lid=" + lid +
                    ", recordDate='" + recordDate + '\'' +
                    '}';
        }
    }
}
