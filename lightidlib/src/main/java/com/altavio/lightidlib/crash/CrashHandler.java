/*
 * Installs itself as the process-wide default uncaught exception handler and appends crash reports
 * to a text file on external storage. On a crash, uncaughtException calls saveCrashInfo, which
 * gathers package and Build fields into deviceInfo, builds a timestamped report with the cause
 * chain, keeps only reports that mention the SDK package, and appends them to the lazily created
 * log file. Other crashes go to the handler that was the default when the singleton was built.
 * init must run first, because every storage and permission check reads the stored context.
 * logException and readLogFile use the same report format and file outside a crash.
 */
package com.altavio.lightidlib.crash;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.altavio.lightidlib.util.DirUtils;
import com.altavio.lightidlib.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * UncaughtException handler class
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String TAG = "CrashHandler";

    /**
     * The handler installed before the first init(); crashes this class does not handle are passed
     * on to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Eagerly built singleton; building it here is what captures defaultHandler at class load.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context;

    // save basic information
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    /**
     * Cached after the first successful getLogFile, so later calls skip the directory and file
     * checks; it stays null while storage permission is missing.
     */
    private File logFile;
    /**
     * Cached path of the ALTAVIO_LOG directory, set by getLogDir.
     */
    private String logDir;

    // to identify crash error handle made
    private boolean crashHandled = false;

    /**
     * private
     */
    private CrashHandler() {
    }

    /**
     * get instance
     *
     * @return CrashHandler
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * check if the log file can usable.
     */
    private boolean isLogFileUsable() {
        return DirUtils.isFileUsable(getLogFile());
    }

    /**
     * save the CrashInfo
     */
    private boolean saveCrashInfo(Throwable ex) {
        // A null throwable produces no report and returns false, so uncaughtException hands it to
        // the earlier handler when there is one.
        if (ex == null) return false;
        boolean handled;
        try {
            collectDeviceInfo(context);
            String report = buildCrashReport(ex);
            // The match is case-insensitive and runs on the whole report, device info included;
            // for example, a NullPointerException thrown only in app classes yields false and
            // reaches the earlier handler without being written.
            if (!report.toLowerCase().contains("com.altavio.lightidlib")) return false; // filter SDK exception only
            Logger.debug("saveCrashInfoFile:" + report);
            writeToLogFile(report);
            // Once the report is written, the result is the crashHandled field, so whether the
            // earlier handler still runs depends on that flag.
            handled = crashHandled;
        } catch (Exception e) {
            // If collecting or writing throws, the crash counts as handled, which keeps it from
            // the earlier handler.
            handled = true;
            Logger.printException(e);
        }
        return handled;
    }

    /**
     * Collect device info
     */
    private void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // A missing package only logs the error; the version entries are then simply not
            // refreshed.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the text null.
                String versionName = pi.versionName == null ? "null" : pi.versionName + "";
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }
        // Each declared field of Build is read statically; a field whose read or toString fails,
        // such as one holding null, is logged and left out while the rest are still collected.
        // Entries stay in deviceInfo between calls and are overwritten by key.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * print crash stack trance
     */
    private void printCrashTrace(Thread thread, Throwable th) {
        Logger.info("crashDebugDialog@@@@@@");
        // The thread argument is not used; the trace text goes to Logger.print, not to the file.
        StringBuffer sb = new StringBuffer();
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            th.printStackTrace(printWriter);
            Throwable cause = th.getCause();
            // 循环着把所有的异常信息写入writer中
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.flush();
            printWriter.close();
            String info = writer.toString();
            sb.append(info);
        } catch (Exception e) {
            Logger.info(TAG + "an error occured while writing file..." + e);
        }
        Logger.print(sb.toString());
    }

    private String buildCrashReport(Throwable ex) throws Exception {
        StringBuffer sb = new StringBuffer();
        try {
            //我们来把当前时间格式化一下
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            //获得当前系统是时间
            String date = sDateFormat.format(new Date());
            // Report layout: CRLF, timestamp, one key=value line per deviceInfo entry in HashMap
            // order, then the stack trace of ex followed by the trace of each cause in turn.
            sb.append("\r\n");
            sb.append(date);  // add date on the head
            sb.append("\n");
            for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key + "=" + value + "\n");
            }
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            // loop all to add trace to writer
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.flush();
            printWriter.close();
            String result = writer.toString();
            sb.append(result);
        } catch (Exception e) {
            Logger.info(TAG + "an error occured while writing file..." + e);
            // On failure the report is still returned, with a fixed error line after whatever had
            // been appended.
            sb.append("an error occured while writing file...\r\n");
        }
        return sb.toString();
    }

    /**
     * write to altavio log file
     */
    private String writeToLogFile(String data) {
        try {
            File logFilelocal = getLogFile();
            Logger.debug(data + "\n" + logFilelocal);
            // Appends only to a file that exists; without permission getLogFile returns null and
            // the data is dropped.
            if (logFilelocal != null && logFilelocal.exists()) {
                try (FileOutputStream logStream = new FileOutputStream(logFilelocal, true)) {
                    // getBytes encodes with the platform default charset.
                    logStream.write(data.getBytes());
                    logStream.flush();
                }
            }
        } catch (IOException e1) {
            Logger.printException(e1);
        }
        // The fixed file name is returned whether or not anything was written.
        return "altavio_java.txt";
    }

    /**
     * get altavio log file
     */
    private File getLogFile() {
        // Permission is checked before the cache, so a cached file is not returned once permission
        // is withdrawn.
        if (!hasStoragePermission()) return null;
        if (logFile != null) return logFile;
        String logDir = getLogDir();
        File file = new File(logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        logFile = new File(file.getAbsoluteFile(), "altavio_java.txt");
        if (!logFile.exists()) {
            try {
                // If creation fails the File is still cached and returned; writeToLogFile then
                // skips it because exists() is false.
                logFile.createNewFile();
            } catch (IOException e1) {
                Logger.printException(e1);
            }
        }
        return logFile;
    }

    /**
     * get altavio log directory
     */
    private String getLogDir() {
        if (!hasStoragePermission()) return "";
        if (logDir != null) return logDir;
        // The base directory comes from DirUtils, chosen using the app's targetSdkVersion.
        File sdcardDir = DirUtils.getStorageDir(context, context.getApplicationInfo().targetSdkVersion);
        File logPath = new File(sdcardDir, "ALTAVIO_LOG");
        if (!logPath.exists()) {
            logPath.mkdirs();
        }
        logDir = logPath.getPath();
        return logDir;
    }

    /**
     * check if has Storage Permission
     */
    private boolean hasStoragePermission() {
        // Needs the context set by init; only WRITE_EXTERNAL_STORAGE decides whether any file work
        // happens.
        return (ActivityCompat
                .checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * init
     */
    public void init(Context ctx) {
        // The handler replaced here was kept when the instance was made, so a later init (after a
        // release) does not take this handler for it.
        context = ctx;
        // From here, uncaught exceptions on threads without their own handler reach
        // uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.info("捕获异常~~");
        // When the crash was saved as handled, or there is no earlier handler to delegate to, only
        // its trace is logged and it is not passed on.
        if (saveCrashInfo(ex) || defaultHandler == null) {
            printCrashTrace(thread, ex);
            if (!Logger.isDebugEnabled()) {
                return;
            }
        } else {
            Logger.info("@@@系统默认的异常处理器");
            // Otherwise the earlier handler receives the same thread and throwable.
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * log exception
     */
    public void logException(Exception e) {
        if (e == null) return;
        // Unlike the crash path, no package filter applies: every non-null exception is written,
        // followed by an extra newline.
        collectDeviceInfo(context);
        try {
            writeToLogFile(buildCrashReport(e) + "\n");
        } catch (Exception e1) {
            Logger.printException(e1);
        }
    }

    /**
     * read log data from the log file
     */
    public String readLogFile() {
        String ret = "";
        File logFile = getLogFile();
        // Returns an empty string when permission or the file is missing.
        if (logFile == null || !logFile.exists()) return ret;
        try (InputStream instream = new FileInputStream(logFile)) {
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            StringBuffer builder = new StringBuffer();
            while ((line = buffreader.readLine()) != null) {
                // Each line is rejoined with \n, so the CRLF at the head of each report comes back
                // as \n; bytes are decoded with the default charset.
                builder.append(line).append("\n");
            }
            ret = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void verifyLogFile() {
        // The result is dropped; the effect of the call is that getLogFile creates the directory
        // and file when permission allows.
        isLogFileUsable();
    }
}
