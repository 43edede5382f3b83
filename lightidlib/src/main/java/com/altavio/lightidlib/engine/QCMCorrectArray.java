/*
 * Empty class with no fields or methods; only the type exists.
 */
package com.altavio.lightidlib.engine;

public class QCMCorrectArray {
}
