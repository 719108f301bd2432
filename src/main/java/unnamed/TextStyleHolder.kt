package unnamed

import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle

/**
 * The text creator's hold on the style choice: bound ([bind] with isSelect) while a text is
 * created and its edit event handled, until [unbind]. While bound, [findDuration] gives the
 * duration (µs) a chosen text sticker style asks of its trim (its default duration, in seconds),
 * null for a style that asks none.
 */
class TextStyleHolder {

    private var bound = false

    fun bind(isSelect: Boolean) {
        bound = isSelect
    }

    fun unbind() {
        bound = false
    }

    fun findDuration(style: DecorationTextStyle): Long? {
        if (!bound) return null
        val seconds = (style as? SnowTextStyle)?.textSticker?.defaultDuration ?: return null
        return (seconds * 1_000_000L).toLong()
    }
}
