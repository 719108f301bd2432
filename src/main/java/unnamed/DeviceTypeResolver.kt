/*
 * Picks a DeviceType from Build.MODEL and Build.MANUFACTURER, ignoring case. A vivo match in
 * either field goes to resolveVivo and is checked before oppo, which maps to CAMERA.
 */
package unnamed

import android.os.Build
import unnamed.DeviceCompat.DeviceType

object DeviceTypeResolver : () -> DeviceType {
    private const val VIVO = "vivo"
    private const val OPPO = "oppo"

    override fun invoke(): DeviceType {
        // Any exception thrown while resolving falls back to NORMAL, so callers get a value in
        // every case.
        return runCatching {
            when {
                Build.MODEL.contains(VIVO, true) -> DeviceType.resolveVivo()
                Build.MANUFACTURER.contains(VIVO, true) -> DeviceType.resolveVivo()
                Build.MODEL.contains(OPPO, true) -> DeviceType.CAMERA
                Build.MANUFACTURER.contains(OPPO, true) -> DeviceType.CAMERA
                else -> DeviceType.NORMAL
            }
        }.getOrElse {
            DeviceType.NORMAL
        }
    }
}
