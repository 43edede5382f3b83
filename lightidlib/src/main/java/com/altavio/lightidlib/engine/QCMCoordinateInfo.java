/*
 * Plain mutable holder for one coordinate result: a position, rotation and translation vectors,
 * and an integer lid size index, each with a getter and a setter.
 */
package com.altavio.lightidlib.engine;

public class QCMCoordinateInfo {

    private QCMRelativeCoordinates position_in_world;
    private QCMVector3 rotation_vector;
    private QCMVector3 translation_vector;
    private int lid_size_index;

    public QCMRelativeCoordinates getPositionInWorld() {
        return position_in_world;
    }

    public void setPositionInWorld(QCMRelativeCoordinates position_in_world) {
        this.position_in_world = position_in_world;
    }

    public QCMVector3 getRotationVector() {
        return rotation_vector;
    }

    public void setRotationVector(QCMVector3 rotation_vector) {
        this.rotation_vector = rotation_vector;
    }

    public QCMVector3 getTranslationVector() {
        return translation_vector;
    }

    public void setTranslationVector(QCMVector3 translation_vector) {
        this.translation_vector = translation_vector;
    }

    public int getLidSizeIndex() {
        return lid_size_index;
    }

    public void setLidSizeIndex(int lid_size_index) {
        this.lid_size_index = lid_size_index;
    }

    @Override
    public String toString() {
        // Lists lid_size_index first, unlike the field order; nested values print through their
        // own toString, unset objects print as null and an unset index as 0.
        return "QCMCoordinateInfo{" +
                "lid_size_index=" + lid_size_index +
                ", position_in_world=" + position_in_world +
                ", rotation_vector=" + rotation_vector +
                ", translation_vector=" + translation_vector +
                '}';
    }
}
