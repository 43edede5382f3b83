{
  "_comment": "Stand-in for the SDK service's CUSTOM config (LogConfig JSON), written for this project.",
  "THRESHOLD_EXCEPTION_PIC_DAY_MAX": ["THRESHOLD_EXCEPTION_PIC_DAY_MAX", "20"],
  "THRESHOLD_DEBUG_PIC_DAY_MAX": ["THRESHOLD_DEBUG_PIC_DAY_MAX", "10"],
  "CONFIG_VERSION": ["CONFIG_VERSION", "v1"],
  "QUALITY_JPG_PIC": ["QUALITY_JPG_PIC", "0.8"]
}
