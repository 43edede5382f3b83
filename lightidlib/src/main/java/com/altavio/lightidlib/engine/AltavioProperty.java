/*
 * String key constants; a value can differ from its constant's name, as UUID holds ALTAVIO_UUID
 * and DECODE_DOMAIN_NAME holds SERVICE_SHELL_DOMAIN_NAME.
 */
package com.altavio.lightidlib.engine;

public final class AltavioProperty {

    public static final String VERSION = "VERSION"; // version, read only

    public static final String TOKEN = "TOKEN";

    public static final String UUID = "ALTAVIO_UUID"; // 为用户DataBase使用一个UUID，用于本地存储区分每一用户的所有数据

    @Deprecated
    public static final String IDENTIFIES = "IDENTIFIES"; // 用户标识

    public static final String IDENTITY = "IDENTITY"; // 用户身份标识

    public static final String DECODE_DOMAIN_NAME = "SERVICE_SHELL_DOMAIN_NAME";
}
