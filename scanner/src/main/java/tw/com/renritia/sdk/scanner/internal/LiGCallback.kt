/*
 * Forwards the library's scan-result and support-status callbacks, unchanged, into native code.
 */
package tw.com.renritia.sdk.scanner.internal

import com.altavio.lightidlib.engine.AltavioInfo
import com.altavio.lightidlib.interfaces.AltavioCallBack
import com.altavio.lightidlib.interfaces.SupportCallback

private class LiGCallback : AltavioCallBack, SupportCallback {
    /**
     * Implemented natively through JNI, so a call before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    external fun onResult(statusCode: Int, list: List<AltavioInfo>?)

    override fun result(statusCode: Int, list: List<AltavioInfo>?) {
        // A null list is passed through as null.
        this.onResult(statusCode, list)
    }

    external fun onSDKSupported(status: SupportCallback.Status)

    override fun isSupport(status: SupportCallback.Status) {
        this.onSDKSupported(status)
    }
}
