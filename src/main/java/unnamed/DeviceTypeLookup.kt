/*
 * Classifies the running device from Build.MODEL and Build.MANUFACTURER, matching either field
 * case-insensitively.
 */
package unnamed

import android.os.Build
import unnamed.DeviceCompat.DeviceType

internal object DeviceTypeLookup : () -> DeviceType {

    /**
     * The vivo check runs first, so a device matching both names gets vivo(); for example
     * MANUFACTURER "VIVO" matches. Any exception inside falls back to NORMAL, as does no match.
     */
    override fun invoke(): DeviceType =
        runCatching {
            when {
                Build.MODEL.contains(
                    "vivo",
                    ignoreCase = true
                ) ||
                        Build.MANUFACTURER.contains(
                            "vivo",
                            ignoreCase = true
                        ) ->
                    DeviceType.vivo()

                Build.MODEL.contains(
                    "oppo",
                    ignoreCase = true
                ) ||
                        Build.MANUFACTURER.contains(
                            "oppo",
                            ignoreCase = true
                        ) ->
                    DeviceType.CAMERA

                else ->
                    DeviceType.NORMAL
            }
        }
            .getOrNull() ?: DeviceType.NORMAL
}
