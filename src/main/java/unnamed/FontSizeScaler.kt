/*
 * Divides the style's pixel font size in place by factor, so 2 halves it.
 */
package unnamed

import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle

internal object FontSizeScaler {
    fun scaleFontSize(style: DecorationTextStyle, factor: Float) {
        style.pixelFontSize = style.pixelFontSize / factor
    }
}
