/*
 * Keeps one Retrofit setup for the SDK's HTTP calls, shared across the process. init(url) runs
 * under a lock: on first use it builds a shared OkHttpClient, then it builds a new Retrofit bound
 * to url and stores it. After the lock is released it posts a CNAME_INIT event on the default
 * EventBus. getApi() turns the stored Retrofit into an ApiService proxy and returns null until
 * init has run.
 */
package com.altavio.lightidlib.network;

import com.altavio.lightidlib.engine.AltavioManager;
import org.greenrobot.eventbus.EventBus;
import com.altavio.lightidlib.eventbus.EventMessage;
import com.altavio.lightidlib.util.Logger;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private OkHttpClient okHttpClient;
    private Retrofit retrofit;

    /**
     * Volatile so that the double-checked getInstance hands other threads a fully built object.
     */
    private static volatile ApiClient instance;

    public static ApiClient getInstance(){
        if (null == instance) {
            synchronized (ApiClient.class) {
                if (null == instance) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private void initClient() {
        // Built once and reused by every later init, so the disk cache, interceptors and timeouts
        // stay the same when the base URL changes.
        if (okHttpClient == null) {
            // The response cache is 10 MiB, kept in a whCache folder under the app's internal
            // cache directory.
            File whCache = new File(AltavioManager.getContext().getCacheDir(), "whCache");
            Cache cache = new Cache(whCache, 10 * 1024 * 1024);

            this.okHttpClient = new OkHttpClient.Builder()
                    .cache(cache)
                    .addInterceptor(new RequestInterceptor())
                    .addNetworkInterceptor(new CacheControlInterceptor())
                    .connectTimeout(2, TimeUnit.SECONDS)    // 连接超时时间，默认10s
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
    }

    /**
     * 可重复调用, 内部加锁
     */
    public Retrofit init(String url) {

        // Stored before the lock so that getApi can rebuild from it.
        baseUrl = url;

        Retrofit built;
        synchronized (this) {
            initClient();

            retrofit = built = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        // Posted outside the lock and only after the new Retrofit is stored, so a listener that
        // calls getApi gets the new instance.
        EventBus.getDefault().post(new EventMessage(EventMessage.ASYN_EVENT.CNAME_INIT));
        Logger.logInfo("onEventMessage post");

        return built;
    }

    private String baseUrl;

    public ApiService getApi(){
        if (retrofit == null && baseUrl != null) {
            retrofit = init(baseUrl);
        }
        // Each call creates a new proxy object.
        return retrofit == null ? null : retrofit.create(ApiService.class);
    }
}
