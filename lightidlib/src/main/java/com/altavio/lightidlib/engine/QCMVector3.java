/*
 * Three floats fixed by the constructor and only read afterwards, since no setter exists; the
 * class gives no slot a fixed meaning.
 */
package com.altavio.lightidlib.engine;

/**
 * Three components of a rotation or translation vector, filled by the native detection.
 */
public class QCMVector3 {
    private float value1;
    private float value2;
    private float value3;

    public QCMVector3(float value1, float value2, float value3) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    public float getValue1() {
        return value1;
    }

    public float getValue2() {
        return value2;
    }

    public float getValue3() {
        return value3;
    }

    @Override
    public String toString() {
        // Lists the values in order, e.g. (1, 2, 3) gives "[1.0, 2.0, 3.0]".
        return "[" + value1 + ", " + value2 + ", " + value3 + "]";
    }
}
