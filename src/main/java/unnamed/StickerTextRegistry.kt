/*
 * Tracks, for each index, the text last rendered into a sticker style. Callers can use hasText to
 * skip rerendering unchanged text, and clear or clearAll to release entries.
 */
package unnamed

import com.quavetia.stuckyi.engine.text.TextRenderParams
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import java.util.concurrent.ConcurrentHashMap

class StickerTextRegistry {
    private val holders = ConcurrentHashMap<Int, TextHolder>()

    private fun createHolder(index: Int): TextHolder {
        val holder = TextHolder()
        holders[index] = holder
        return holder
    }

    /**
     * Returns false for an index with no holder, since a holder's text is never null.
     */
    fun hasText(index: Int, text: String) =
        holders[index]?.text == text

    fun clear(index: Int) {
        val holder = holders[index] ?: return
        holder.reset()
        holders.remove(index)
    }

    fun clearAll() {
        // ConcurrentHashMap key iteration is weakly consistent, so removing entries inside clear
        // during the loop does not throw.
        holders.keys.forEach { index ->
            clear(index)
        }
        holders.clear()
    }

    /**
     * Creates the holder on first use of an index and reuses it afterwards.
     */
    fun update(index: Int, snowTextStyle: SnowTextStyle, item: DecorationTextItem) {
        (holders[index] ?: createHolder(index)).render(snowTextStyle, item)
    }


    class TextHolder {
        var text = ""
            private set

        fun reset() {
            text = ""
        }

        /**
         * Stores the text first, then sets render params built from the sticker, the text and the
         * pixel font size, and reinitializes the sticker item after the params are set.
         */
        fun render(snowTextStyle: SnowTextStyle, item: DecorationTextItem) {
            text = item.text
            snowTextStyle.textStickerItem.setRenderParams(
                TextRenderParams.fromTextSticker(
                    snowTextStyle.textSticker,
                    item.text,
                    snowTextStyle.pixelFontSize
                )
            )
            snowTextStyle.textStickerItem.reinitialize()
        }
    }
}
