/*
 * Holder with getters only.
 */
package com.altavio.lightidlib.network.retrofit.model;

/**
 * Answer of log/level: the log level in resData and the server time in seconds.
 */
public class LogResponseModel {
    /**
     * Boxed, so it stays null when never filled, while timestamp stays 0.
     */
    private Integer resData;
    private long timestamp;

    public Integer getResData() {
        return resData;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
