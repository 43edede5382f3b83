/*
 * Logging facade for the SDK. Every log call first checks isDebugEnabled, which returns false, so
 * all output, stack traces included, is skipped. When enabled, a call records its calling frame in
 * static fields. It then logs with the caller's file name as the tag and the caller's method and
 * line in the message.
 */
package com.altavio.lightidlib.util;

import android.util.Log;

public class Logger {
    private static String callerFileName;
    private static String callerMethodName;
    private static int callerLineNumber;

    public static boolean isDebugEnabled() {
        // Hard-wired to false, which makes every logging method below return at once.
        return false;
    }

    private static String buildMessage(String message) {
        return  "WH_SDK " + 
                callerMethodName +
                "(:" +
                callerLineNumber +
                ")" +
                message;
    }

    /**
     * Index 0 is the log method that made the Throwable and index 1 is its caller. For the short
     * forms such as d, that caller is the short-form method in this class.
     */
    private static void recordCaller(StackTraceElement[] stackTrace) {
        callerFileName = stackTrace[1].getFileName();
        callerMethodName = stackTrace[1].getMethodName();
        callerLineNumber = stackTrace[1].getLineNumber();
    }

    public static void logError(String message) {
        if (!isDebugEnabled()) return;
        recordCaller(new Throwable().getStackTrace());
        Log.e(callerFileName, buildMessage(message));
    }

    public static void logInfo(String message) {
        if (!isDebugEnabled()) return;
        recordCaller(new Throwable().getStackTrace());
        Log.i(callerFileName, buildMessage(message));
    }

    public static void logDebug(String message) {
        if (!isDebugEnabled()) return;
        recordCaller(new Throwable().getStackTrace());
        Log.d(callerFileName, buildMessage(message));
    }

    public static void logVerbose(String message) {
        if (!isDebugEnabled()) return;
        recordCaller(new Throwable().getStackTrace());
        Log.v(callerFileName, buildMessage(message));
    }

    public static String getCallerMethodName() {
        // Index 0 is this method, 1 is its caller and 2 is the caller's caller, so this names
        // whoever called the method that is asking.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        return caller.getMethodName();
    }

    public static void printException(Exception e){
        if(!isDebugEnabled()) return;
        if(null != e){
            e.printStackTrace();
        }
    }

    // Short forms used across the SDK; each hands on to the method above it.
    public static void d(String message) { logDebug(message); }
    public static void debug(String message) { logDebug(message); }
    public static void i(String message) { logInfo(message); }
    public static void info(String message) { logInfo(message); }
    public static void print(String message) { logInfo(message); }
    /**
     * w logs at info level, not warning.
     */
    public static void w(String message) { logInfo(message); }
    public static void e(String message) { logError(message); }
    public static void error(String message) { logError(message); }
    public static void v(String message) { logVerbose(message); }
    public static void verbose(String message) { logVerbose(message); }
    public static void error(Exception e) { printException(e); }
    public static void logException(Exception e) { printException(e); }
    public static void printStackTrace(Exception e) { printException(e); }
}
