/*
 * Reports whether any of the trims carries a non-null sticker id equal to id.
 */
package unnamed

import com.quavetia.stuckyi.media.model.DecorationTrim

internal class StickerIdMatcher(private val trims: List<DecorationTrim>) {
    fun hasSticker(id: Long): Boolean {
        return trims.any { it.stickerId != null && it.stickerId == id }
    }
}
