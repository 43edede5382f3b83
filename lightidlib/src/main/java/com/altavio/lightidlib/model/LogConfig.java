/*
 * Carries four configuration values, each held as a list of strings rather than a single value.
 * Each list has one setter and one getter, and toString gives debug output. Nothing here is
 * computed or checked, and every list stays null until its setter runs.
 */
package com.altavio.lightidlib.model;

import java.util.List;

public class LogConfig {

     private List<String> THRESHOLD_EXCEPTION_PIC_DAY_MAX;
     private List<String> CONFIG_VERSION;
     private List<String> THRESHOLD_DEBUG_PIC_DAY_MAX;
     private List<String> QUALITY_JPG_PIC;

     /**
      * Stores the caller's list reference, not a copy, so later edits to that list show through
      * the getter.
      */
     public void setThresholdExceptionPicDayMax(List<String> THRESHOLD_EXCEPTION_PIC_DAY_MAX) {
          this.THRESHOLD_EXCEPTION_PIC_DAY_MAX = THRESHOLD_EXCEPTION_PIC_DAY_MAX;
     }

     public void setConfigVersion(List<String> configVersion) {
          this.CONFIG_VERSION = configVersion;
     }

     public void setThresholdDebugPicDayMax(List<String> THRESHOLD_DEBUG_PIC_DAY_MAX) {
          this.THRESHOLD_DEBUG_PIC_DAY_MAX = THRESHOLD_DEBUG_PIC_DAY_MAX;
     }

     public void setQualityJpgPic(List<String> QUALITY_JPG_PIC) {
          this.QUALITY_JPG_PIC = QUALITY_JPG_PIC;
     }

     public List<String> getThresholdExceptionPicDayMax() {
          return THRESHOLD_EXCEPTION_PIC_DAY_MAX;
     }

     public List<String> getConfigVersion() {
          return CONFIG_VERSION;
     }

     public List<String> getThresholdDebugPicDayMax() {
          return THRESHOLD_DEBUG_PIC_DAY_MAX;
     }

     public List<String> getQualityJpgPic() {
          return QUALITY_JPG_PIC;
     }

     /**
      * Uses the uppercase field names as labels, and a list that was never set prints as null.
      */
     @Override
     public String toString() {
          return "LogConfig{" +
                  "THRESHOLD_EXCEPTION_PIC_DAY_MAX=" + THRESHOLD_EXCEPTION_PIC_DAY_MAX +
                  ", CONFIG_VERSION=" + CONFIG_VERSION +
                  ", THRESHOLD_DEBUG_PIC_DAY_MAX=" + THRESHOLD_DEBUG_PIC_DAY_MAX +
                  ", QUALITY_JPG_PIC=" + QUALITY_JPG_PIC +
                  '}';
     }
}
