package com.altavio.lightidlib;

public final class Flags {

    /**
     * Boolean.valueOf returns the cached instances, so these are the same objects as Boolean.FALSE
     * and Boolean.TRUE.
     */
    public final static Boolean FALSE = Boolean.valueOf(false);

    public final static Boolean TRUE = Boolean.valueOf(true);
}
