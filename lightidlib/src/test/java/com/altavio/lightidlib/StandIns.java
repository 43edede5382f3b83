/*
 * Static helpers shared by the SDK tests. setUp records its start time, grants permissions, sets
 * DHCP info and the SDK's static resolver list and port, and then blocks until two local ports
 * accept connections. await pumps the main looper while it polls a condition, and awaitUptime also
 * advances the device clock. found reads an upload folder named by store and ignores files older
 * than the last setUp, so setUp must run first. network and uncaught simulate a change of
 * connectivity and a thread that dies.
 */
package com.altavio.lightidlib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.altavio.lightidlib.camera.ConfigManager;
import com.altavio.lightidlib.config.ServerConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: the app's permissions, Wi-Fi DHCP info naming
 * 127.0.0.1, and the settings that point the SDK at the service stand-ins.
 */
public final class StandIns {
    /**
     * The port the SDK is given through ServerConfig.port, and one of the two ports setUp waits
     * on.
     */
    public static final int GRPC_PORT = 50443;
    /**
     * Wall-clock millis of the latest setUp; found skips files modified earlier, so uploads left
     * by an earlier test do not match.
     */
    private static long started;

    public static Application setUp() {
        started = System.currentTimeMillis();
        Application app = RuntimeEnvironment.getApplication();
        // A fixed list rather than the manifest's: camera, internet, network and Wi-Fi state, and
        // external storage.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F; // 127.0.0.1, low byte first
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        ConfigManager.dnsServers = new String[]{"127.0.0.1"};
        ServerConfig.port = GRPC_PORT;
        // Waits up to 60 s for local ports 443 and GRPC_PORT to accept a TCP connection; a timeout
        // throws AssertionError.
        await(() -> listening(443) && listening(GRPC_PORT), 60000);
        return app;
    }

    /**
     * Runs the main looper (Retrofit answers there) until the condition holds; fails after the
     * timeout.
     */
    public static void await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before any idle, so a condition already true returns at once
        // without running the looper.
        while (!condition.getAsBoolean()) {
            // The deadline is checked only between polls, so a slow condition can overrun it by
            // its own run time plus one sleep.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs every task due now on the paused main looper; callbacks posted there run only
            // through such calls.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Turns the device's network on or off, as the connectivity service reports it. */
    public static void network(Application app, boolean up) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, up ? State.CONNECTED : State.DISCONNECTED));
    }

    /** The folder where the HTTPS stand-in keeps the uploads to that endpoint, e.g. detect-collect. */
    public static File store(String name) {
        // The root comes from the system property stubs.store; if that is unset, the null parent
        // makes File resolve the name against the working directory.
        return new File(System.getProperty("stubs.store"), name);
    }

    /**
     * The highest number naming a file in dir, written since setUp, that holds every text; -1 when
     * none does.
     */
    public static long found(File dir, String... texts) {
        // listFiles gives null for a missing folder or a plain file, which is treated as an empty
        // folder.
        File[] files = dir.listFiles();
        long found = -1;
        for (File file : files == null ? new File[0] : files) {
            try {
                // Files older than started read as empty and so never match; ISO-8859-1 maps each
                // byte to one char, so any content decodes without error.
                String body = file.lastModified() < started ? ""
                        : new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                // An empty body never matches; with no texts given, any nonempty recent file does.
                boolean all = !body.isEmpty();
                for (String text : texts) all &= body.contains(text);
                // The name up to its first dot is parsed as a long, e.g. "17.json" gives 17; a
                // name that is not numeric there throws NumberFormatException out of found.
                if (all) found = Math.max(found, Long.parseLong(file.getName().replaceAll("\\..*", "")));
            } catch (IOException e) {
                // gone meanwhile
            }
        }
        return found;
    }

    /** Lets a thread die of an exception whose trace is the one frame of the named class. */
    public static void uncaught(String frameClass, String message) throws InterruptedException {
        RuntimeException e = new RuntimeException(message);
        // The trace is replaced by one run frame of frameClass, so code that inspects the trace
        // sees only that class.
        e.setStackTrace(new StackTraceElement[]{new StackTraceElement(frameClass, "run", null, -1)});
        Thread thread = new Thread(() -> {
            throw e;
        });
        thread.start();
        // An uncaught exception is dispatched on the dying thread before it ends, so the handlers
        // have run when join returns.
        thread.join();
    }

    /** As await, with 10 s of the device's uptime passing before each look: the SDK's periodic work runs. */
    public static void awaitUptime(BooleanSupplier condition, long timeoutMs) {
        await(() -> {
            // The clock moves 10 s on every poll, the first included; with 20 ms sleeps a 60 s
            // timeout allows at most 3000 polls, about 8 hours of uptime.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            // Connect gives up after 500 ms; a refusal or timeout counts as not listening, and the
            // socket is closed either way.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
