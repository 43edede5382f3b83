/*
 * Holds four model file names in a fixed-order final array.
 */
package com.altavio.lightidlib.config;

public class NetworkModelFiles {

    public final static String[] fileNames = {"pnet.param.bin", "pnet.bin", "rnet.param.bin", "rnet.bin"};
}
