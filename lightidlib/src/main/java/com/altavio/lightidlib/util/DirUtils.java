/*
 * File helpers for the SDK. They choose a storage root by Android version, read and write whole
 * files as byte arrays, list and size files, delete recursively and pick a cache directory. The
 * storage root falls back from the shared external root to app-private directories when external
 * storage is unmounted or, on newer releases, scoped. writeFileBytes logs and swallows I/O errors,
 * while readFileBytes logs and rethrows them.
 */
package com.altavio.lightidlib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 对外提供的文件
 */
public final class DirUtils {
    static {
        String separator = File.separator;
        String externalRoot = Environment.getExternalStorageDirectory() + File.separator;
    }

    /**
     * Branches on the caller's sdkVersion, not the running one. Values above P (28) go to the
     * scoped-storage check: 29 takes the Q path, while 28 takes the legacy path.
     */
    public static File getStorageDir(Context context, int sdkVersion) {
        if (sdkVersion > Build.VERSION_CODES.P) {
            return getExternalStorageDirForQ(context);
        }
        return getLegacyStorageDir(context);
    }


    @TargetApi(Build.VERSION_CODES.P)
    private static File getExternalStorageDirForQ(Context context){
        // Checks the real running SDK again. On 28 or lower, or when the system reports legacy
        // external storage, it uses the shared root if it is mounted and internal files otherwise.
        // In any other case it uses the app-specific external files directory, which can be null
        // when that storage is unavailable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || isExternalStorageLegacy()) {  //  Build.VERSION_CODES.Q = 29
            // 如果外部存储可用
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 获取SD卡根目录（外部存储目录）
                return Environment.getExternalStorageDirectory();   //  /storage/emulated/0
            } else {
                // 获取内部存储根目录
                return context.getFilesDir();
            }
        } else {
            // 应用专属外部存储目录
            return context.getExternalFilesDir(null);
        }
    }

    /**
     * 是否处于过度状态, false:已隔离; true: 未隔离
     */
    private static boolean isExternalStorageLegacy() {
        // Calls the static Environment.isExternalStorageLegacy by reflection. Any reflection
        // failure is logged and reported as false, which the caller treats as scoped storage.
        try {
            Class cls = Class.forName("android.os.Environment");
            Method isExternalStorageLegacy = cls.getMethod("isExternalStorageLegacy");
            return (boolean) isExternalStorageLegacy.invoke(null);
        } catch (ClassNotFoundException e) {
            Logger.printException(e);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.printException(e);
        }
        return false;
    }

    private static File getLegacyStorageDir(Context context){
        // 如果外部存储可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 获取SD卡根目录（外部存储目录）
            return Environment.getExternalStorageDirectory();   //  /storage/emulated/0
        } else {
            // 获取内部存储根目录
            return context.getFilesDir();
        }
    }

    /**
     * Returns null for a missing path. The buffer is pre-sized to the file length cast to int, and
     * data is copied in 1 KiB chunks until read returns -1. A failure while closing the input
     * stream is only logged.
     */
    public static byte[] readFileBytes(String path) throws IOException {
    File file = new File(path);
    if (!file.exists()) {
        return null;
    }
    ByteArrayOutputStream stream = new ByteArrayOutputStream((int) file.length());
    BufferedInputStream bufferedInputStream = null;
    try {
        bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
        byte[] bytes = new byte[1024];
        while (true) {
            int len = bufferedInputStream.read(bytes, 0, bytes.length);
            if (-1 == len) {
                break;
            }
            stream.write(bytes, 0, len);
        }
    } catch (IOException e) {
        Logger.printException(e);
        throw e;
    } finally {
        try {
            if (null != bufferedInputStream) {
                bufferedInputStream.close();
            }
        } catch (IOException e) {
            Logger.printException(e);
        }
    }
    try {
        byte[] bytes = stream.toByteArray();
        stream.close();

        return bytes;
    } catch (IOException e) {
        Logger.printException(e);
        throw e;
    }
}

    /**
     * Writes bytes to dir/path, replacing any earlier content; null bytes do nothing. The
     * directory is not created. A createNewFile failure is only logged, and no error reaches the
     * caller.
     */
    public static void writeFileBytes(String dir, String path, byte[] bytes) {
        if (null == bytes) {
            return;
        }
        File file = new File(dir, path);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Logger.printException(e);
        }
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(bytes, 0, bytes.length);
            out.flush();
        } catch (IOException e) {
            Logger.printException(e);
        }
    }

    /**
     * Names of the regular files directly inside path, with no recursion. An empty path, a
     * non-directory or an unreadable directory gives an immutable empty list; otherwise the method
     * returns a new mutable list.
     */
    public static List<String> listFileNames(String path) {
        if (TextUtils.isEmpty(path)) {
            return Collections.emptyList();
        }
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (null == files) {
            return Collections.emptyList();
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                names.add(file.getName());
            }
        }
        return names;
    }

    /**
     * An empty or null path counts as already deleted.
     */
    public static boolean deletePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        return deleteFile(file);
    }

    /**
     * A directory is emptied first: plain files are deleted and subdirectories recurse through
     * deletePath, with their results ignored. The return value is therefore only whether the
     * directory itself was then deleted. Example: for dir a holding file b and dir c, which holds
     * d, the order is b, d, c, then a, and the result is true.
     */
    public static boolean deleteFile(File file) {
        if (null == file) {
            Logger.logInfo("file is null");
            return false;
        }
        // 文件不存在，则认为删除成功
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        if (!file.isDirectory()) {
            return false;
        }
        File[] files = file.listFiles();
        if (null == files) {
            // 无法列出内容，则认为删除成功
            return true;
        }
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deletePath(f.getAbsolutePath());
            }
        }
        return file.delete();
    }

    /**
     * Byte length of a regular file. An empty path, a missing file or a directory gives -1, while
     * an empty file gives 0.
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return -1;
    }

    public static File getCacheDirectory(Context mContext) {
        File appCacheDir = null;
        // Uses the external cache when storage is mounted or not removable, and the internal cache
        // otherwise. getExternalCacheDir can still return null in the first branch.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            appCacheDir = mContext.getExternalCacheDir();
        } else {
            appCacheDir = mContext.getCacheDir();
        }
        return appCacheDir;
    }

    /**
     * True for an existing file that can be written; false for null, a missing file or a directory.
     */
    public static boolean isFileUsable(File file) {
        return file != null && file.isFile() && file.canWrite();
    }
}
