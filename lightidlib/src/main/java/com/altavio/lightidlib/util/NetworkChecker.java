/*
 * Network helpers that take their Context from AltavioManager. isNetworkConnected is what
 * CacheControlInterceptor uses to decide whether to rewrite cache headers. getServerAddress reads
 * the Wi-Fi DHCP details, logs a summary and returns the DHCP server address as dotted text.
 */
package com.altavio.lightidlib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.app.ActivityCompat;

import com.altavio.lightidlib.engine.AltavioManager;

public class NetworkChecker {

    /**
     * Returns false when the connectivity service or active network is missing, or when the
     * network is not fully connected. The context comes from AltavioManager.
     */
    public static boolean isNetworkConnected() {
        // Uses the deprecated NetworkInfo API. The result is true only when isConnected and the
        // CONNECTED state agree.
        ConnectivityManager connectivityManager = (ConnectivityManager)AltavioManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (mNetworkInfo != null) {
                if (mNetworkInfo.isConnected()) {
                    boolean isAvailable = mNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
                    return isAvailable;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static String getServerAddress() {
        String serverAddress = "";

        // Without ACCESS_WIFI_STATE nothing is read and an empty string is returned.
        if (ActivityCompat.checkSelfPermission(AltavioManager.getContext(), Manifest.permission.ACCESS_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiManager = (WifiManager) AltavioManager.getContext().getSystemService(Context.WIFI_SERVICE);
            //获得dhcp控制器
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            //获得wifi信息
            WifiInfo info = wifiManager.getConnectionInfo();
            // The summary is only used in the log line below, which Logger drops unless debug is
            // enabled. The lease duration is printed straight to standard output.
            StringBuilder sb = new StringBuilder();
            sb.append("网络信息：");
            sb.append("\nipAddress：" + formatIpAddress(dhcpInfo.ipAddress));
            sb.append("\nnetmask：" + formatIpAddress(dhcpInfo.netmask));
            sb.append("\ngateway：" + formatIpAddress(dhcpInfo.gateway));
            sb.append("\nserverAddress：" + formatIpAddress(dhcpInfo.serverAddress));
            sb.append("\ndns1：" + formatIpAddress(dhcpInfo.dns1));
            sb.append("\ndns2：" + formatIpAddress(dhcpInfo.dns2));
            sb.append("\n");
            System.out.println(dhcpInfo.leaseDuration);

            sb.append("Wifi信息：");
            sb.append("\nIpAddress：" + formatIpAddress(info.getIpAddress()));
            sb.append("\nMacAddress：" + info.getMacAddress());

            Logger.logError("redirectDNS sb:" + sb.toString());

            serverAddress = formatIpAddress(dhcpInfo.serverAddress);
        } else {
            Logger.logInfo("no wifi  permission2");
        }

        return serverAddress;
    }

    //转换ip地址
    private static String formatIpAddress(int ipAddress) {
        // The first octet sits in the lowest byte, so bytes are read from low to high. Each shift
        // is masked with 0xFF so that sign bits from the arithmetic shift cannot leak in. Example:
        // 0x04030201 gives 1.2.3.4.
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }
}
