package com.altavio.lightidlib.engine;

/**
 * The constants carry no data; their order fixes the ordinal() values.
 */
public enum ThreadMode {
    POSTING,

    MAIN,

    MAIN_ORDERED,

    BACKGROUND,

    ASYNC
}
