// Stand-in for the SDK's services (DNS, HTTPS config/log service, gRPC decode service), written for this project.
package com.altavio.stubs.servers;

import java.io.File;
import java.net.BindException;

/** Starts the three stand-in servers on 127.0.0.1; settings are system properties. */
public class StubServers {
    static final String LOOPBACK = "127.0.0.1";
    /** The module folder when run from the repo root, else the current folder. */
    static final File BASE = new File("stubs/servers/data").isDirectory() ? new File("stubs/servers") : new File(".");

    static int intSetting(String key, int def) {
        return Integer.getInteger(key, def);
    }

    static File fileSetting(String key, String def) {
        String v = System.getProperty(key);
        return v != null ? new File(v) : new File(BASE, def);
    }

    public static void main(String[] args) throws Exception {
        int dnsPort = intSetting("stubs.dns.port", 53);
        int httpsPort = intSetting("stubs.https.port", 443);
        int grpcPort = intSetting("stubs.grpc.port", 50443);
        File keyStore = fileSetting("stubs.keystore", "target/stub-server.p12");
        try {
            DnsStub.start(dnsPort, System.getProperty("stubs.dns.host", "g.decode-alt.example,g.lightid-shell.com"));
            System.out.println("stub DNS on " + LOOPBACK + ":" + dnsPort + " (udp)");
            HttpsStub.start(httpsPort, keyStore, fileSetting("stubs.data", "data"),
                    fileSetting("stubs.store", "target/store"), intSetting("stubs.loglevel", 1));
            System.out.println("stub HTTPS on " + LOOPBACK + ":" + httpsPort);
            DecodeStub.start(grpcPort, keyStore, fileSetting("stubs.data", "data"));
            System.out.println("stub gRPC detect.DetectService on " + LOOPBACK + ":" + grpcPort);
        } catch (BindException e) {
            System.out.println("stub servers: a port is already in use (" + e.getMessage() + "), assuming they are already running");
            System.exit(0);
        }
        Thread.currentThread().join();
    }
}
