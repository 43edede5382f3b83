/*
 * Callback interface whose single update() takes and returns nothing.
 */
package com.altavio.lightidlib.engine;

public interface AltavioTokenCallback {
    void update();
}
