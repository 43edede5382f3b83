/*
 * Holds one timestamped 3D position as public, mutable float coordinates.
 */
package com.altavio.lightidlib.model;

public class LocationSample {
  public long timestamp;
  public float locationX;
  public float locationY;
  public float locationZ;
}
