/*
 * Turns instants into text. Each call builds a new SimpleDateFormat in the US locale and the
 * default time zone, so no formatter is shared between threads.
 */
package com.altavio.lightidlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * For example 0 gives "1970-01-01 00:00:00" in UTC; the device's time zone applies.
     */
    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    /**
     * Today's date as "yyyy-MM-dd", which changes once a day.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
