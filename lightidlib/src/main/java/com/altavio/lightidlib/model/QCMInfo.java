/*
 * Groups six string attributes into one mutable record with a setter and a getter for each, plus a
 * toString wrapped in braces. The fields have package access, so code in the same package can read
 * or write them directly and bypass the setters.
 */
package com.altavio.lightidlib.model;

public class QCMInfo {
  String VERSION;
  String UUID;
  String LOG_LEVEL;
  String FRAME_INDEX;
  String FRAME_INTERVAL;
  String CAPTURE_PICTURE_STATE;

  public void setVersion(String version) {
    this.VERSION = version;
  }

  public void setUUID(String UUID) {
    this.UUID = UUID;
  }

  public void setLogLevel(String LOG_LEVEL) {
    this.LOG_LEVEL = LOG_LEVEL;
  }

  public void setFrameIndex(String frameIndex) {
    this.FRAME_INDEX = frameIndex;
  }

  public void setFrameInterval(String frameInterval) {
    this.FRAME_INTERVAL = frameInterval;
  }

  public void setCapturePictureState(String CAPTURE_PICTURE_STATE) {
    this.CAPTURE_PICTURE_STATE = CAPTURE_PICTURE_STATE;
  }

  public String getVERSION() {
    return VERSION;
  }

  public String getUUID() {
    return UUID;
  }

  public String getLOG_LEVEL() {
    return LOG_LEVEL;
  }

  public String getFRAME_INDEX() {
    return FRAME_INDEX;
  }

  public String getFRAME_INTERVAL() {
    return FRAME_INTERVAL;
  }

  public String getCAPTURE_PICTURE_STATE() {
    return CAPTURE_PICTURE_STATE;
  }

  /**
   * Prints the fields in a different order from their declaration and puts each value in single
   * quotes, so an unset field appears as 'null'. No class name is included.
   */
  @Override public String toString() {
    return "{" +
        "LOG_LEVEL='" + LOG_LEVEL + '\'' +
        ",VERSION='" + VERSION + '\'' +
        ", FRAME_INTERVAL='" + FRAME_INTERVAL + '\'' +
        ", UUID='" + UUID + '\'' +
        ", FRAME_INDEX='" + FRAME_INDEX + '\'' +
        ", CAPTURE_PICTURE_STATE='" + CAPTURE_PICTURE_STATE + '\'' +
        '}';
  }
}
