// Stand-in for the SDK's HTTPS service (config files, log level, log and binlog uploads), written for this project.
package com.altavio.stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** HTTPS endpoints of the Retrofit ApiService, answered from the data folder and the request. */
class HttpsStub {
    private static File data;
    private static File store;
    private static int logLevel;

    static KeyManagerFactory keyManagers(File keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = Files.newInputStream(keyStore.toPath())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        return kmf;
    }

    static void start(int port, File keyStore, File dataDir, File storeDir, int level) throws Exception {
        data = dataDir;
        store = storeDir;
        logLevel = level;
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers(keyStore).getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(StubServers.LOOPBACK, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", HttpsStub::handle);
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/sdk-file/")) {
                sdkFile(ex, path.substring("/sdk-file/".length()));
            } else if (method.equals("GET") && path.equals("/log/level")) {
                send(ex, 200, "application/json", "{\"resData\":" + logLevel + ",\"timestamp\":" + now() + "}");
            } else if (method.equals("POST") && (path.equals("/log/detect-collect/v1") || path.equals("/log/scan-collect/v1"))) {
                String name = path.split("/")[2];
                String file = keep(new File(store, name), ".json", null, ex.getRequestBody().readAllBytes());
                send(ex, 200, "application/json", "{\"code\":0,\"msg\":\"stored " + name + "/" + file
                        + "\",\"resData\":null,\"timestamp\":" + now() + "}");
            } else if (method.equals("POST") && path.equals("/sdklog/binlog")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                keep(new File(store, "binlog"), ".bin", query(ex, "timestamp"), body);
                send(ex, 200, "text/plain", HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body)));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            System.err.println("stub HTTPS: " + e);
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** {type}/{filename}, the type's slash sent as %2F. */
    private static void sdkFile(HttpExchange ex, String rest) throws IOException {
        int slash = rest.lastIndexOf('/');
        String type = URLDecoder.decode(rest.substring(0, Math.max(slash, 0)), StandardCharsets.UTF_8);
        String name = URLDecoder.decode(rest.substring(slash + 1), StandardCharsets.UTF_8);
        File file = new File(new File(new File(data, "sdk-file"), type), name);
        if (slash < 0 || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String modified = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                .format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC));
        ex.getResponseHeaders().set("Last-Modified", modified);
        if (modified.equals(ex.getRequestHeaders().getFirst("If-Modified-Since"))) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /** Writes body into dir as name + ext (name null: the next number); returns the file name. */
    private static synchronized String keep(File dir, String ext, String name, byte[] body) throws IOException {
        dir.mkdirs();
        String file = (name != null ? name : String.valueOf(dir.list().length + 1)) + ext;
        Files.write(new File(dir, file).toPath(), body);
        return file;
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        for (String part : q == null ? new String[0] : q.split("&")) {
            if (part.startsWith(key + "=")) {
                return URLDecoder.decode(part.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
