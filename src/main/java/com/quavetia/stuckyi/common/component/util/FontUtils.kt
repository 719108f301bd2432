package com.quavetia.stuckyi.common.component.util

import android.graphics.Typeface
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import unnamed.CaptionTextMeasurer

/**
 * The fonts a text style can start with, and the typeface of a style's font.
 */
object FontUtils {

    const val SYSTEM_DEFAULT_FONT = "system_default_font"

    // The system font comes first: a new style starts with it.
    fun getFontNames(): List<String> = listOf(SYSTEM_DEFAULT_FONT) + CaptionTextMeasurer.allFontNames

    /**
     * Loads the style's font (bundled fonts are local, a caption's remote ones come from the font
     * folder) and applies bold and italic where the style asks for them. A font that is not there
     * falls back to the default typeface.
     */
    fun getTypeface(style: DecorationTextStyle, useBold: Boolean? = null, useItalic: Boolean? = null): Typeface {
        val isLocal = when (style) {
            is CustomTextStyle -> style.isSystemFont || style.captionSticker == null
            is CaptionTextStyle -> false
            else -> true
        }
        val base = if (style is CustomTextStyle && style.isSystemFont) {
            Typeface.DEFAULT
        } else {
            B612FontManager.loadTypeface(style.font, isLocal) ?: Typeface.DEFAULT
        }
        val bold = useBold == true
        val italic = useItalic == true
        val typefaceStyle = when {
            bold && italic -> Typeface.BOLD_ITALIC
            bold -> Typeface.BOLD
            italic -> Typeface.ITALIC
            else -> return base
        }
        return Typeface.create(base, typefaceStyle)
    }
}
