/*
 * Runs the example activity under Robolectric after granting the manifest's requested permissions,
 * giving Wi-Fi DHCP info and a connected Wi-Fi network, and setting the SDK's static resolver list
 * and gRPC port. Standard output is copied into a buffer for the whole run. The main looper is
 * pumped until the activity finishes or a minute passes, and the buffer is then searched for two
 * status lines and the first batch line that ScanActivity prints.
 */
package com.altavio.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.altavio.lightidlib.camera.ConfigManager;
import com.altavio.lightidlib.config.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

/**
 * Launcher of the example: plays the host's part (permissions, Wi-Fi, stand-in settings, the main
 * looper) and checks what the example printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void printsStatusesAndBatches() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Each byte goes to the real console and to the buffer, so output stays visible while it
        // is captured; autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
        // The finally block restores the console even when setup or the loop throws.
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Grants exactly the permissions the manifest requests, as read back through the
            // package manager, rather than a fixed list.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.serverAddress = 0x0100007f; // 127.0.0.1, first byte lowest
            shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            ConfigManager.dnsServers = new String[] {"127.0.0.1"};
            // The system property stubs.grpc.port wins when set; otherwise 50443 is used.
            ServerConfig.port = Integer.getInteger("stubs.grpc.port", 50443);

            ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class,
                    new Intent().putExtra(ScanActivity.BATCHES, Integer.getInteger("example.batches", 60))).setup();
            long end = System.currentTimeMillis() + 60_000;
            // Each pass sleeps 10 ms of real time for the SDK's threads, then advances the paused
            // main looper by 10 ms so posted tasks such as the finish run; after 60 s the loop
            // just ends and the assertion reports the failure.
            while (!controller.get().isFinishing() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            // destroy runs onDestroy, which stops and deinitializes the scanner while output is
            // still being captured.
            controller.pause().stop().destroy();
        } finally {
            System.setOut(console);
        }
        String out = printed.toString();
        assertTrue("expected status CORRECT, status SDK_SUPPORTED and a batch within 60 s",
                out.contains("status CORRECT") && out.contains("status SDK_SUPPORTED") && out.contains("batch 1: "));
    }
}
