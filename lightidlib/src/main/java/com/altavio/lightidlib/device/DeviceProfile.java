/*
 * Classifies the device as tablet or phone from the size bits of the current configuration's
 * screen layout.
 */
package com.altavio.lightidlib.device;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceProfile {

    /**
     * "tablet" for a large or extra large screen, "phone" otherwise; null without a context.
     */
    public static String getCategory(Context context) {
        if (context == null) {
            return null;
        }
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants rise from small through normal and large to xlarge, so the comparison
        // takes large and xlarge; an undefined size of 0 gives phone.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }
}
