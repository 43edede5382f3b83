/*
 * Gives a one-shot location from cache. requestLocation picks an enabled provider, checks location
 * permission and passes that provider's last known fix to the callback on the calling thread. No
 * new location updates are requested, and requestLocation always returns null.
 */
package com.altavio.lightidlib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class LocationHelper {
    private Context context;
    private LocationManager locationManager;
    private LocationCallback callback;

    private static LocationHelper instance;

    private LocationHelper(Context context) {
        this.context = context;
    }

    /**
     * The first context passed is kept, and contexts from later calls are ignored.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public String requestLocation(LocationCallback cb) {
        callback = cb;
        // 获取地理位置管理器
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 获取所有可用的地理位置提供器
        List<String> providers = locationManager.getProviders(true);
        String locationProvider = null;
        // GPS is preferred over the network provider when both are enabled. When neither is
        // enabled, locationProvider stays null.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
            Logger.logInfo("locationProvider is GPS_PROVIDER...");
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
            Logger.logInfo("locationProvider is NETWORK_PROVIDER...");
        }

        // Either fine or coarse permission is enough. Missing both returns null before any
        // location is read.
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            Logger.logInfo("lack gps permission...");
            return null;
        }

        if (null == locationProvider) {
            Logger.logInfo("locationProvider is null...");
            return null;
        }

        // 获取最后已知位置
        Location location = locationManager.getLastKnownLocation(locationProvider);
        // When no fix is cached, nothing is delivered and the caller gets no other signal.
        if (null != location && callback != null) {
            callback.onLocation(location);
        }

        return null;
    }

    public interface LocationCallback {
        void onLocation(Location location);
    }
}
