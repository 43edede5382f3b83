/*
 * Reports a three-way support answer: supported, unsupported or unknown.
 */
package com.altavio.lightidlib.interfaces;

public interface SupportCallback {
    enum Status {
        SUPPORTED, UNSUPPORTED, UNKNOWN
    }

    void isSupport(Status status);
}
