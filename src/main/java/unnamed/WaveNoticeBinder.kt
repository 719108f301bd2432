/*
 * Function object that shows or hides the wave notice inside a view. invoke forwards to
 * showWaveNotice, which fills both texts and positions the notice when isNotice is true, and
 * otherwise makes the notice invisible.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show

private class WaveNoticeBinder(private val view: View) : (String, String, Boolean, Float) -> Unit {
    fun showWaveNotice(text: String, nanoSecondText: String, isNotice: Boolean, x: Float) {
        if (isNotice) {
            (view.findViewById<RoundedConstraintLayout>(ViewIds.waveNoticeView)).show()
            view.findViewById<TextView>(ViewIds.waveNoticeTextView).text = text
            view.findViewById<TextView>(ViewIds.tv_nano_second).text = nanoSecondText
            // Places the notice 14 dp, via dpToPx, left of x; if that is 28 px, an x of 100 puts
            // it at 72.
            view.findViewById<RoundedConstraintLayout>(ViewIds.waveNoticeView).x = x - 14F.dpToPx(view.context)
        } else {
            (view.findViewById<RoundedConstraintLayout>(ViewIds.waveNoticeView)).setInvisible()
        }
    }

    override fun invoke(text: String, nanoSecondText: String, isNotice: Boolean, x: Float) {
        showWaveNotice(text, nanoSecondText, isNotice, x)
    }
}
