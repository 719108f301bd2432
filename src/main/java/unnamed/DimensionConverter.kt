/*
 * Converts density-independent pixels to device pixels with the context's display metrics,
 * dropping any fraction.
 */
package unnamed

import android.content.Context
import android.util.TypedValue

class DimensionConverter(private val context: Context) {

    fun dpToPx(dp: Float): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        context.resources.displayMetrics
    ).toInt()
}
