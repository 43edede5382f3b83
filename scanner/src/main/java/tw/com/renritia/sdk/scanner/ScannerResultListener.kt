/*
 * A callback that receives LightID values as a single array on each call.
 */
package tw.com.renritia.sdk.scanner

interface ScannerResultListener {
    fun onScannerResult(ids: Array<LightID>)
}
