/*
 * A callback that delivers scanner state as one enum value per call, covering setup, permissions,
 * device support, network, server, token and authentication outcomes.
 */
package tw.com.renritia.sdk.scanner

interface ScannerStatusListener {
    fun onScannerStatus(status: Status)

    /**
     * Declaration order fixes each constant's ordinal, so inserting or reordering entries changes
     * the ordinals seen by any code that relies on them.
     */
    enum class Status {
        CORRECT,
        INIT_ERROR_NOT_SUPPORT,
        PERMISSION_LACK,
        INIT_LACK,
        IMAGE_LOW_QUALITY,
        NO_CAMERA,
        NO_SUPPORT_DEVICE,
        CAMERA_ACCESS_EXCEPTION,
        INTERNET_ANOMALY,
        LACK_INTERNET_PERMISSION,
        LACK_ACCESS_WIFI_STATE_PERMISSION,
        LACK_CAMERA_PERMISSION,
        LACK_EXTERNAL_STORAGE_PERMISSION,
        LACK_ACCESS_NETWORK_STATE_PERMISSION,
        SERVER_ANOMALY,
        TOKEN_EXPIRED,
        CONFIG_FILE_ERROR,
        SDK_SUPPORTED,
        SDK_NOT_SUPPORTED,
        SDK_UNKNOWN_SUPPORTED,
        AUTHENTICATION_OK,
        AUTHENTICATION_FAILED,
        AUTHENTICATION_TIMEOUT,
        AUTHENTICATION_INTERRUPTED,
        INTERNAL_ERROR
    }
}
