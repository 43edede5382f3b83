package com.altavio.lightidlib;

/**
 * States of a network request, with DEFAULT as the state before any request starts.
 */
public enum NetworkStatus {

    DEFAULT,        //默认状态
    START,          //访问开始
    STOP,           //访问结束
    TIMEOUT,        //访问超时
    UNSTABLE        //网络不稳定
}
