package com.altavio.lightidlib.config;

import java.util.HashMap;

/**
 * Model key to lid size; get() returns null for unlisted models, never a default.
 */
public class LidSizeByModel {
    public static final HashMap<String, Integer> modelLidSizes = new HashMap<>();

    static {
        modelLidSizes.put("HONOR_OXF-AN10", 24);
        modelLidSizes.put("HUAWEI_SEA-AL10", 24);
        modelLidSizes.put("HONOR_YAL-AL00", 24);
        modelLidSizes.put("HUAWEI_BRQ-AN00", 24);
        modelLidSizes.put("HUAWEI_ANG-AN00", 24);
    }
}
