/*
 * Runs as an OkHttp network interceptor registered by ApiClient. When the device is online it
 * rewrites each response so the client's disk cache keeps it for 90 seconds. When offline,
 * requests and responses pass through unchanged.
 */
package com.altavio.lightidlib.network;

import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.NetworkChecker;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 缓存拦截器
 */
public class CacheControlInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // With no connection the request goes on as is, and its response comes back with no header
        // changes.
        if (!NetworkChecker.isNetworkConnected()) {
            return chain.proceed(request);
        } else {
            // Only requests that carry a body are logged.
            if (request.body() != null) {
                Logger.logInfo("NetInterceptor request:" + request.toString());
            }

            Response response = chain.proceed(request);

            // 有网络下, 调用url接口, 存入缓存中
            String cacheControl = "public, max-age=" + 90;  // 设置超时时间1分30秒过期
            Response resp = response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", cacheControl)
                    .build();

            return resp;
        }
    }
}
