/*
 * Holds a status code, a message, an update time and a list of entries, where each entry pairs two
 * int ids with a creation time.
 */
package com.altavio.lightidlib.network.retrofit.model;

import java.util.List;

public class LidListResModel {

    /**
     * Nothing in this class assigns errcode, errmsg or updateTime, so they read as 0, null and 0
     * unless something outside the class sets them.
     */
    private int errcode;
    private String errmsg;
    private long updateTime;
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static, so entries can be created without an outer instance. Only lightId has a setter here.
     */
    public static class DataBean {

        private int lightId;
        private int dimensionId;
        private long createTime;

        public int getLightId() {
            return lightId;
        }

        public void setLightId(int lightId) {
            this.lightId = lightId;
        }

        public int getDimensionId() {
            return dimensionId;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
