/*
 * Checks five fixed permissions against the application context and remembers which were denied.
 * lacksPermissions refills a shared list that getMissingPermissions returns.
 */
package com.altavio.lightidlib.engine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsChecker {
    private final Context mContext;

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
    };

    private List<String> missingPermissions;

    public PermissionsChecker(Context context) {
        // Keeps the application context rather than the context that was passed in.
        mContext = context.getApplicationContext();
        missingPermissions = new ArrayList<>();
    }

    // 判断权限集合
    public boolean lacksPermissions() {

        // Cleared on every call, so the list reflects only the latest check.
        missingPermissions.clear();
        for (String permission : PERMISSIONS) {
            if (lackPermission(permission)) {
                missingPermissions.add(permission);
            }
        }
        return !missingPermissions.isEmpty();
    }

    // Permissions found missing by the last lacksPermissions() call.
    public List<String> getMissingPermissions() {
        // Returns the live list, not a copy; a later lacksPermissions call changes what an earlier
        // caller holds.
        return missingPermissions;
    }

    // 判断是否缺少权限
    public boolean lackPermission(String permission) {
        // True only for PERMISSION_DENIED, which checkSelfPermission returns for any permission
        // not granted.
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
}
