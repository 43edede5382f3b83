/*
 * Reports whether an upload succeeded through one boolean callback.
 */
package com.altavio.lightidlib.interfaces;

public interface UploadStatusCallback {
    void upload(boolean success);
}
