/*
 * Holds one mutable static string giving the secret key's name.
 */
package com.altavio.lightidlib.config;

public class SecretKeyConfig {

    public static String secretKeyName = "ALTAVIO_SECRET";
}
