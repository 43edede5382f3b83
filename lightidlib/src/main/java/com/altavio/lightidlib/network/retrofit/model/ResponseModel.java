/*
 * Two fields with no accessors, read only by toString.
 */
package com.altavio.lightidlib.network.retrofit.model;

/**
 * Answer of the log upload calls.
 */
public class ResponseModel {
    private int code;
    private String msg;

    @Override
    public String toString() {
        // For example code 0 and msg "ok" give "ResponseModel{code=0, msg=ok}".
        return "ResponseModel{code=" + code + ", msg=" + msg + '}';
    }
}
