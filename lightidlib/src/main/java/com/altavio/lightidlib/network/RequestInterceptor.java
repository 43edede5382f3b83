/*
 * OkHttp interceptor that writes two log lines per call, one before passing the request on and one
 * after the answer arrives.
 */
package com.altavio.lightidlib.network;

import com.altavio.lightidlib.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptor: logs each request and its answer code.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logger.logInfo("request:" + request.method() + " " + request.url());
        // proceed hands the request to the rest of the chain; if it throws IOException, no
        // response line is logged and the exception reaches the caller.
        Response response = chain.proceed(request);
        Logger.logInfo("response:" + response.code() + " " + request.url());
        return response;
    }
}
