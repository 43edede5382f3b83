package com.altavio.lightidlib.config;

import com.altavio.lightidlib.Flags;

/**
 * Flags.TRUE selects host and port together, so change them as a pair.
 */
public class ServerConfig {
    // server address
    public static String host = Flags.TRUE ? "g.decode-alt.example" : "g.decode-main.example";
    // server port
    public static int port = Flags.TRUE ? 443 : 10001;
    // ssl certificate name
    public final static String certFileName = "c4.pem";
}
