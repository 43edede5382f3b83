/*
 * Sends frames of digits, each 0 to 3, from BaseAltavioInfo objects to a remote gRPC detect
 * service over an OkHttp channel whose TLS trusts one certificate bundled in the app assets. The
 * constructor starts an asynchronous connect, registers for network changes and installs itself as
 * the handler's result observer. handleRequest then checks a frame, wraps it with a cached signed
 * header into an Outline, and sends it on a new client stream whose replies go to the observer
 * given to the constructor. A 100-entry cache keyed by inner index holds back identical repeat
 * frames until 500 ms have passed since the first send. destroy unregisters the listener, shuts
 * the channel down and closes the handler's observer.
 */
package com.altavio.lightidlib.cache;

import app.measure.proto.AddressMessage;
import app.measure.proto.Article;
import app.measure.proto.ArticleInfo;
import app.measure.proto.Bundle;
import app.measure.proto.CountMessage;
import app.measure.proto.DecodeResponse;
import app.measure.proto.DetectServiceGrpc;
import app.measure.proto.Outline;
import app.measure.proto.RecordBatch;
import app.measure.proto.ValueMessage;

import android.content.Context;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.altavio.lightidlib.broadcast.NetStateChangeReceiver;
import com.altavio.lightidlib.camera.SdkController;
import com.altavio.lightidlib.camera.SdkState;
import com.altavio.lightidlib.config.ServerConfig;
import com.altavio.lightidlib.device.DeviceProfile;
import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.engine.AltavioStatus;
import com.altavio.lightidlib.jni.BaseAltavioInfo;
import com.altavio.lightidlib.log.LogManager;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.StringFormatter;
import com.altavio.lightidlib.util.TaskExecutor;

import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.StreamObserver;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class GrpcActiveServer implements StreamObserver<BaseAltavioInfo> {
    private AltavioInfoCache handler;
    private DetectServiceGrpc.DetectServiceStub stub;
    private ManagedChannel channel;

    private String serverAddress;
    /**
     * Holds the last Outline sent for each inner index; past 100 indexes the least recently used
     * entry is evicted. clearRequestCache replaces the whole map, so the field is volatile to make
     * the new map visible to other threads.
     */
    private volatile LruCache<Integer, Outline> requestCache = new LruCache<>(100);//key :inner index
    /**
     * Nanosecond time of the first send for each inner index. It is static, so all instances share
     * it, and this class only adds entries, so they leave only by LRU eviction.
     */
    public static volatile LruCache<Integer, Long> requestTimes = new LruCache<>(100);//key :inner index
    private StreamObserver<DecodeResponse> responseObserver;
    private NetStateChangeReceiver.NetworkListener netStateListener = new NetStateChangeReceiver.NetworkListener() {
        @Override
        public void onDisconnected() {

        }

        @Override
        public void onConnected() {
            //todo 怀疑尝试一下
            if (channel == null) {
                connectAsync();
            }
        }
    };

    public GrpcActiveServer(AltavioInfoCache handler, String serverAddress, StreamObserver<DecodeResponse> responseObserver) {
        this.handler = handler;
        this.serverAddress = serverAddress;
        Logger.debug("lid-dns grpc active server :" + this.serverAddress);
        this.responseObserver = responseObserver;
        // Connecting runs on another thread, so handleRequest calls that arrive before it finishes
        // find the channel null and return false.
        connectAsync();
        NetStateChangeReceiver.addListener(netStateListener);
        this.handler.setResultObserver(this);
    }

    private synchronized void connect() {
        Logger.info("lid-dns grpc on jwt ok and  then grpcConnect... ");
        // Frames cached before a reconnect are forgotten, so they are sent again instead of being
        // held back as duplicates.
        clearRequestCache();
        SSLSocketFactory sslSocketFactory = null;
        try {
            // If loading fails, the exception is only logged and the builder below gets a null
            // factory.
            sslSocketFactory = loadSslSocketFactory(ServerConfig.certFileName);
        } catch (Exception e) {
            Logger.info("getSslSocketFactory:" + e.toString());
            Logger.printStackTrace(e);
        }

        //防止多次创建
        if (channel == null || channel.isShutdown() || channel.isTerminated()) {
            Logger.info("grpc test recreate channel");
            // Sends keepalive pings every 10 seconds even when no call is active, and allows a
            // 24-hour idle period.
            OkHttpChannelBuilder builder = OkHttpChannelBuilder.forAddress(serverAddress, ServerConfig.port)
                    .sslSocketFactory(sslSocketFactory)
                    .keepAliveTime(10, TimeUnit.SECONDS)
                    .keepAliveTimeout(100, TimeUnit.MINUTES)
                    .keepAliveWithoutCalls(true)
                    .idleTimeout(24, TimeUnit.HOURS);
            builder.enableRetry();
            channel = builder.build();
        }
        // The stub is rebuilt on every connect so that it always uses the current channel.
        createStub();
    }

    /**
     * 用来打开证书文件，传入参数即是 证书 asset 路径。
     */
    private SSLSocketFactory loadSslSocketFactory(String certificatePath) throws Exception {
        // 获取证书实例
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        // 读取指定路径的证书，并将其赋值给输入流Input
        Certificate certificate = null;
        // The path is relative to the app's assets, and try-with-resources closes the stream even
        // when parsing throws.
        try (InputStream input = AltavioManager.getContext().getAssets().open(certificatePath)) {
            certificate = certificateFactory.generateCertificate(input);
        }
        // 创建一个证书库，并将证书导入证书库
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A KeyStore must be loaded before entries can be set, and loading with null creates an
        // empty store in memory.
        keyStore.load(null, null);
        // This single entry is the only trust anchor, so the server's chain must lead to this
        // certificate.
        keyStore.setCertificateEntry("ca", certificate);
        // 创建一个信任管理器工厂
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        // 用我们之前的证书生成一个 sslContext
        SSLContext sslContext = SSLContext.getInstance("TLS", "AndroidOpenSSL");
        // Null key managers mean no client certificate is sent, and a null random source means the
        // default is used.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        // 创建工厂
        return sslContext.getSocketFactory();
    }

    private void createStub() {
        // An async stub: calls return at once and results arrive on the observers passed in.
        stub = DetectServiceGrpc.newStub(channel);
    }


    /**
     * 构建光包请求通信的数据结构
     *
     * @param message 要提交的光包数据
     */
    private synchronized Outline buildRequest(int[] message, int innerIndex) {
        // Every request gets the same cached header builder.
        Bundle.Builder bundleBuilder = buildHead();

        Outline.OutlineBuilder outlineBuilder = Outline.newBuilder();
        RecordBatch.Builder batchBuilder = RecordBatch.newBuilder();
        //将传进来的数据转换成CountMessage
        for (int i = 0; i < message.length; i++) {
            CountMessage.Builder countBuilder = CountMessage.newBuilder();
            countBuilder.setCount(message[i]);
            CountMessage countMessage = countBuilder.build();
            // Each item goes in at index i, so the batch keeps the frame's order.
            batchBuilder.insertItem(i, countMessage);//将CountMessage放到RecordBatch中
        }
        // The inner index travels in the batch.
        batchBuilder.setInnerIndex(innerIndex);
        RecordBatch batch = batchBuilder.build();
        outlineBuilder.setHeader(bundleBuilder);
        outlineBuilder.setFooter(batch);
        return outlineBuilder.build();
    }

    @NonNull
    private Bundle.Builder buildHead() {
        // The header is built once per instance, so its timestamp, signature and device fields are
        // fixed by the first request, and a later change of token or app id does not reach it.
        if (headBuilder == null) {
            headBuilder = Bundle.newBuilder();
            Bundle.Builder bundleBuilder = headBuilder;
            /*构建Bundle*/
            ArticleInfo.ArticleInfoBuilder articleInfoBuilder = ArticleInfo.newBuilder();
            /**
             * 构建article
             */
            Article.ArticleBuilder builder = Article.newBuilder();
            String version = SdkController.getInstance().getProperty("VERSION");
            builder.setSdkVersion(version);

            String appKey = SdkState.getInstance().getToken();
            String appId = SdkState.getInstance().getAppId();
            String category = DeviceProfile.getCategory(SdkController.getInstance().application);
            long timestamps = System.currentTimeMillis();
            String serverDomain = SdkState.getInstance().getServerDomain();
            // Without both values the header carries no app key or signature. handleRequest checks
            // the same pair to choose decode over decode2.
            if (appKey != null && appId != null) {
                builder.setAppKey(appKey);
                String signature = sign(appKey, appId, category, timestamps, serverDomain);
                builder.setSignature(signature);
                builder.setSignType("2");
            }

            builder.setCategory(category);
            builder.setTimestamp(timestamps);
            builder.setServerDomain(serverDomain);


            Context context = AltavioManager.getContext();
            String androidId = com.altavio.lightidlib.util.DeviceInfo.getAndroidId(context);
            // Android id and serial are set only when non-empty; otherwise those fields stay
            // unset.
            if (androidId != null && !androidId.isEmpty()) {
                articleInfoBuilder.setAndroidId(androidId);
            }
            String serial = com.altavio.lightidlib.util.DeviceInfo.getDeviceSerial(context);
            if (serial != null && !serial.isEmpty()) {
                articleInfoBuilder.setSerial(serial);
            }
            ValueMessage.Builder builder1 = ValueMessage.newBuilder();
            // Appending an empty string turns any return type into text, and a null result becomes
            // "null".
            String s = DeviceProfile.getCategory(context) + "";
            builder1.setValue(s);
            articleInfoBuilder.setMeta(builder1.build());
            String type = com.altavio.lightidlib.util.DeviceInfo.getDeviceType() + "";
            articleInfoBuilder.setDeviceType(type);


            AddressMessage.Builder builder2 = AddressMessage.newBuilder();
            String serialNumber = com.altavio.lightidlib.util.DeviceInfo.getSerialNumber() + "";
            String system = "android";
            builder2.setSerialNumber(serialNumber);
            builder2.setSystem(system);
            // Device details go in the header and the signed SDK article in the body.
            bundleBuilder.setHeader(articleInfoBuilder.build());
            bundleBuilder.setBody(builder.build());
            Logger.debug("grpc head:" + builder.build().toString());
            Logger.debug("grpc head:" + builder.toString());
            Logger.debug("grpc head getAppKey:" + builder.build().getAppKey());
            Logger.debug("grpc head getSignType:" + builder.build().getSignType());
            Logger.debug("grpc head getSignature:" + builder.build().getSignature());
            Logger.debug("grpc head getServerDomain:" + builder.build().getServerDomain());
            Logger.debug("grpc head getNonce:" + builder.build().getTimestamp());
            Logger.debug("grpc head getTimestamp:" + builder.build().getTimestamp());
            bundleBuilder.setFooter(builder2.build());
        }
        return headBuilder;
    }


    private String sign(String appKey, String appId, String category, long timestamps, String serverDomain) {
        // Plain concatenation in this order, e.g. "k", "a", "c", 1000, "u" gives "kac1000u". A
        // null server domain becomes the text "null", and reordering the fields changes the signature.
        String str = appKey + appId + category + timestamps + serverDomain;
        // The MD5 digest string of the concatenation is upper-cased before use.
        return StringFormatter.md5(str).toUpperCase();
    }

    /**
     * Static, so it counts sends across all instances.
     */
    public static volatile int requestCount;

    private void logStatistics(BaseAltavioInfo altavioInfo) {
        // Incremented only after a request is sent, so the first logged index is 1.
        requestCount++;
        String statisticsStr = StringFormatter.format("statistics: net decode request index=%1$d inner index=%2$d",
                requestCount, altavioInfo.getInnerIndex());
        Logger.debug("activeCount:" + statisticsStr);
        LogManager.logInfo(3, statisticsStr);
    }

    private Bundle.Builder headBuilder;

    public void connectAsync() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With no address nothing happens and the channel stays null.
                if (serverAddress == null) {
                    Logger.info("lid-dns grpc ActiveServer null... ");
                    return;
                }
                connect();
            }
        });
    }

    public void clearRequestCache() {
        requestCache = new LruCache<>(100);
    }

    public boolean handleRequest(BaseAltavioInfo altavioInfo) {
        // The status is reset before the check, so rejected frames are also left NOT_DECODED.
        altavioInfo.setAltavioStatus(AltavioStatus.NOT_DECODED);
        int[] message = altavioInfo.getBuf();
        int innerIndex = altavioInfo.getInnerIndex();

        StringBuffer sb = new StringBuffer();
        //todo 0 1 2 3
        for (int i = 0; i < message.length; i++) {
            // For example a buffer {0, 3, 2} is logged as "032" and sent, while {1, 4} stops at
            // the 4 and returns false without sending.
            if (message[i] < 0 || message[i] > 3) {
                Logger.debug("grpc onnext local id = " + altavioInfo.getAltavio() + ",message[i]:" + message[i]);
                return false;
            }
            sb.append(message[i]);
        }
        Logger.debug("grpc onNext java package :" + sb.toString());

        // Built before the cache lookup so the new frame can be compared with the cached one by
        // equals.
        Outline request = buildRequest(message, innerIndex);

        int size = requestCache.size();
        Logger.debug("grpc onNext java RequestMap size1:" + size);
        Outline outline = requestCache.get(innerIndex);
        // An equal frame already sent for this inner index is not sent again.
        if (outline != null && outline.equals(request)) {//todo equals
            Logger.debug("grpc onNext java package codes has same cache...");
            Long requestTime = requestTimes.get(innerIndex);
            if (requestTime != null) {
                long startTime = requestTime.longValue();
                long curTime = System.nanoTime();
                // Nanoseconds to milliseconds: a difference of 750,000,000 ns gives 750 ms, which
                // reaches the 500 ms limit and leads to a resend.
                long timeUsed = (curTime - startTime) / 1000 / 1000;
                Logger.debug("grpc onNext java package codes has same cache...timeUsed:" + timeUsed);
                if (timeUsed >= 500) {//超时500毫秒
                    // Removing the cache entry makes the recursive call take the normal send path.
                    // requestTimes still holds the original start, and this branch returns false
                    // even when it resent.
                    handler.checkServerResponse(altavioInfo);
                    requestCache.remove(innerIndex);
                    Logger.debug("grpc onNext this is requested...< request server id >remove....");
                    handleRequest(altavioInfo);
                    Logger.debug("grpc onNext java package codes has same cache...but time out >500");
                }
            }
            return false;
        }

        // Cached before the connection check, and undone just below when there is no channel.
        requestCache.put(innerIndex, request);

        if (channel == null || stub == null) {
            // Not connected yet: the request is dropped from the cache so the next frame sends it.
            Logger.debug("grpc onNext mChannel is null ");
            requestCache.remove(innerIndex);
            return false;
        } else {
            if (channel.isTerminated() || channel.isShutdown()) {
                Logger.debug("grpc recreate Stub...");
                // Rebuilds the channel on the calling thread. connect also clears requestCache, so
                // the entry just added is gone and the next identical frame is sent again.
                connect();
            }
        }

        // Only the first send is timed, so later resends are measured from that first time.
        if (requestTimes.get(innerIndex) == null) {//第一次请求
            requestTimes.put(innerIndex, System.nanoTime());
        }
        StreamObserver<Outline> responseObserver;
        // Both token and app id present selects decode2, otherwise decode.
        if (SdkState.getInstance().getToken() != null && SdkState.getInstance().getAppId() != null) {
            Logger.debug("grpc detect2 function....");
            responseObserver = stub.decode2(this.responseObserver);
        } else {
            Logger.debug("grpc detect2 detect function....");
            responseObserver = stub.decode(this.responseObserver);
        }
        // Each request opens its own client stream, sends one Outline and completes it, so the
        // server's reply comes to the constructor's observer.
        responseObserver.onNext(request);
        responseObserver.onCompleted();
        logStatistics(altavioInfo);
        Logger.debug("grpc onNext this is requested...< request server id >" + (requestCache.get(innerIndex) == null) + " use:" + innerIndex);
        return true;
    }

    @Override
    public void onNext(BaseAltavioInfo baseAltavioInfo) {

    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onCompleted() {

    }

    public void destroy() {
        // Unregistering stops network events from reaching this instance after it is destroyed.
        NetStateChangeReceiver.removeListener(netStateListener);
        if (channel != null) {
            // shutdownNow cancels calls in progress. The field keeps the shut-down channel, so a
            // later handleRequest reaches connect and builds a new one.
            channel.shutdownNow();
        }
        if (handler != null) {
            handler.closeResultObserver();
        }
    }
}
