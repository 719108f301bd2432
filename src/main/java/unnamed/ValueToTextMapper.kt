/*
 * Shows the fps of the FrameRate at the truncated value's index, or no text past either end.
 */
package unnamed

import com.quavetia.plugin.media.config.FrameRate

object ValueToTextMapper : (Double) -> String {

    override fun invoke(value: Double): String = toText(value)

    @JvmStatic
    fun toText(value: Double): String {
        return FrameRate.values().getOrNull(value.toInt())?.fps?.toString() ?: ""
    }
}
