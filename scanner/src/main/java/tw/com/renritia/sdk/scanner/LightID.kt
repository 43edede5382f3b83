/*
 * A parcelable value type holding one light-ID detection result: a status code, coordinates,
 * detection flags, a device id, two timestamps and three 3D vectors. Because the nested Vector3 is
 * also parcelable, the whole result can be written to a Parcel, vectors included.
 */
package tw.com.renritia.sdk.scanner

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LightID(
    val status: Int,
    val coordinateX: Float,
    val coordinateY: Float,
    val isDetected: Boolean,
    val deviceId: Long,
    val detectionTime: Long,
    val decodedTime: Long,
    val isReady: Boolean,
    val rotation: Vector3,
    val translation: Vector3,
    val position: Vector3
): Parcelable {
    /**
     * These are plain Int constants, not an enum, so status stays an Int and nothing in this class
     * checks that it matches one of them.
     */
    object Status {
        const val READY = 0
        const val NOT_DETECTED = 1
        const val NOT_DECODED = 2
        const val INVALID_POSITION = 3
        const val NOT_REGISTERED = 4
        const val INVALID_POSITION_TOO_CLOSE = 5
        const val INVALID_POSITION_UNKNOWN = 6
    }

    /**
     * Parcelize can write the vector properties only because this type is also Parcelable.
     */
    @Parcelize
    data class Vector3(
        val x: Float,
        val y: Float,
        val z: Float
    ): Parcelable

    /**
     * Replaces the data class default with a multi-line dump, printing each vector as [x, y, z]
     * and labelling position as "positioning".
     */
    override fun toString(): String {
        // Each vector is printed component by component, so Vector3's generated toString is never
        // used here.
        return "LightID = {\n" +
                "   status = $status\n" +
                "   coordinateX = $coordinateX\n" +
                "   coordinateY = $coordinateY\n" +
                "   isDetected = $isDetected\n" +
                "   deviceId = $deviceId\n" +
                "   detectionTime = $detectionTime\n" +
                "   decodedTime = $decodedTime\n" +
                "   isReady = $isReady\n" +
                "   rotation [${rotation.x}, ${rotation.y}, ${rotation.z}]\n" +
                "   translation [${translation.x}, ${translation.y}, ${translation.z}]\n" +
                "   positioning [${position.x}, ${position.y}, ${position.z}]\n" +
                "}"
    }
}
