/*
 * Holds a collage text and its id along with the loaded scene and sticker. It pushes the text and
 * measured style values into the Kuru engine as named property configs. The measured rect is
 * stored on the style, so later calls reuse it instead of measuring again.
 */
package unnamed

import android.util.SizeF
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.KuruSceneWrapper
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle

data class TextCollageData(
    var text: String,
    var id: Int
) {

    var kuruScene: KuruSceneWrapper? = null

    var sticker: Sticker? = null

    /**
     * Yields -1 when no sticker is loaded.
     */
    fun getStickerId(): Long = sticker?.stickerId ?: -1

    /**
     * The text is kept; only the scene, the sticker and the id are cleared, with -1 as the cleared
     * id.
     */
    fun reset() {
        kuruScene = null
        sticker = null
        id = -1
    }

    /**
     * Returns the first sticker item drawn as script, or null when there is no such item or no
     * sticker.
     */
    val scriptItem: StickerItem?
        get() = sticker?.items?.find { it.drawType.isScript() }

    /**
     * Does nothing when the engine is null. The bound size and charScale reach onBoundSize before
     * the character size, spacing and alignment are set. The !! assertions throw if measuring left
     * either dimension null.
     */
    fun applyToEngine(engineWrapper: KuruEngineWrapper?, collageTextStyle: CollageTextStyle, width: Int, height: Int, onBoundSize: (SizeF, Float) -> Unit) {
        engineWrapper?.let { engine ->

            engine.setStringPropertyConfig("collageText", text)
            collageTextStyle.apply {
                // measure only when no collage rect has been computed yet
                if (collageWidth == null || collageHeight == null) {
                    calcRectAndNewLineText(text, width, height)
                }
                val rectWidth = collageWidth!!
                val rectHeight = collageHeight!!

                onBoundSize(SizeF(rectWidth, rectHeight), charScale)
                engine.setNumberPropertyConfig("collageCharWidth", scaledCharWidth)
                engine.setNumberPropertyConfig("collageCharHeight", scaledCharHeight)
                engine.setNumberPropertyConfig("collageLetterSpacing", collageTextSticker.letterSpacing)
                engine.setNumberPropertyConfig("collageLineSpacing", collageTextSticker.lineSpacingExtra)
                engine.setStringPropertyConfig("collageTextAlign", collageTextSticker.textAlign.name)
            }

            val cdnResourceName = collageTextStyle.cdnResourceName
            // A null resource name is sent as an empty string.
            engine.setStringPropertyConfig("collageCdnResourceName", cdnResourceName ?: "")
        }
    }
}
