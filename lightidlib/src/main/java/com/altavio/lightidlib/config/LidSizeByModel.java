package com.altavio.lightidlib.config;

import java.util.HashMap;

/**
 * Model key to target frame rate; get() returns null for unlisted models, never a default.
 */
public class LidSizeByModel {
    public static final HashMap<String, Integer> targetFpsByModel = new HashMap<>();

    static {
        targetFpsByModel.put("HONOR_OXF-AN10", 24);
        targetFpsByModel.put("HUAWEI_SEA-AL10", 24);
        targetFpsByModel.put("HONOR_YAL-AL00", 24);
        targetFpsByModel.put("HUAWEI_BRQ-AN00", 24);
        targetFpsByModel.put("HUAWEI_ANG-AN00", 24);
    }
}
