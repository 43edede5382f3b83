/*
 * Exposes a scanner SDK whose operations are all native functions, reporting progress through a
 * status listener and delivering LightID arrays through a result listener.
 */
package tw.com.renritia.sdk.scanner

import android.app.Application

object LiGScanner {
    /**
     * SDK Version
     */
    const val version = "3.0.7"

    external fun initialize(context: Application): Unit
    external fun deinitialize(): Unit
    external fun start(): Unit
    external fun stop(): Unit

    external fun setStatusListener(l: ScannerStatusListener): Unit
    external fun setResultListener(l: ScannerResultListener): Unit

    external fun isInitialized(): Boolean
    external fun isRunning(): Boolean
    external fun getUUID(): String

    /**
     * Runs on first access to the object, so the native library is loaded before any external
     * function can be called.
     */
    init {
        System.loadLibrary("ligscanner")
    }
}
