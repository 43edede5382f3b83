/*
 * Callback interface through which a caller receives a list of strings.
 */
package com.altavio.lightidlib.cache;

import java.util.List;

public interface StringListListener {
    void onStringList(List<String> stringList);

}
