/*
 * Builds a seconds label by dividing progress by max, passing the result through the seek bar's
 * value converter, and formatting it with one decimal.
 */
package unnamed

import com.quavetia.stuckyi.common.view.TextBubbleSeekBar

internal object DurationLabelFormatter : (Int, Int) -> String {

    override fun invoke(progress: Int, max: Int): String {
        val normalizedValue = progress.toFloat() / max.toFloat()
        val sprungValue = TextBubbleSeekBar.Companion.getValueConverter().convert(normalizedValue)
        return String.format("%.1f", sprungValue) + "s"
    }
}
