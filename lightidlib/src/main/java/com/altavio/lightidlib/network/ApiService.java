/*
 * Declares the SDK's HTTP endpoints as a Retrofit interface. ApiClient turns it into a proxy whose
 * relative paths resolve against the base URL given to ApiClient.init, and the Gson converter set
 * up there handles request and response bodies.
 */
package com.altavio.lightidlib.network;

import com.altavio.lightidlib.network.retrofit.model.LogResponseModel;
import com.altavio.lightidlib.network.retrofit.model.ResponseModel;
import com.altavio.lightidlib.network.retrofit.model.SDKRunLogRequestBody;
import com.altavio.lightidlib.network.retrofit.model.UserRequestBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Each constant carries a path text in name. The text for CUSTOM also holds a slash and a
     * version segment.
     */
    enum AlgInitType {
        TYPE("type"),
        LABEL("label"),
        MODEL("model"),
        CUSTOM("custom/v1");

        public String name;

        AlgInitType(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    @Deprecated
    @POST("log/scan-collect/v1")
    Call<ResponseModel> uploadScanLog(@Body UserRequestBody body);

    @POST("log/detect-collect/v1")
    Call<ResponseModel> uploadDetectLog(@Body SDKRunLogRequestBody sdkRunLog);

    /**
     * The path already carries query text, and Retrofit adds the time argument after it as one
     * more time parameter.
     */
    @GET("log/level?timestamp=&time")
    Call<LogResponseModel> getLogLevel(@Query("time") String time);

    /**
     * The two path values fill the URL segments in order. modifyTime is sent as the standard HTTP
     * If-Modified-Since conditional header.
     */
    @GET("sdk-file/{type}/{filename}")
    Call<ResponseBody> getSdkFile(@Path("type") String algType, @Path("filename") String filename, @Header("If-Modified-Since") String modifyTime);

    // 上传binlog
    @POST("sdklog/binlog")
    Call<ResponseBody> uploadBinLog(@Query("timestamp") long timestamp, @Body byte[] file);
}
