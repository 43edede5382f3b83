package com.altavio.lightidlib;

public final class Flags {

    /**
     * Boolean.valueOf returns the cached instances, so these are the same objects as Boolean.FALSE
     * and Boolean.TRUE.
     */
    public final static Boolean FALSE = Boolean.valueOf(false);

    public final static Boolean TRUE = Boolean.valueOf(true);

    /**
     * Off: a detected light is decoded through the decode service rather than as a registered code.
     */
    public final static Boolean ZXING_ENABLE = FALSE;

    /**
     * Off: configs are downloaded from the service instead of being taken from saved files alone.
     */
    public final static Boolean useLocalConfig = FALSE;
}
