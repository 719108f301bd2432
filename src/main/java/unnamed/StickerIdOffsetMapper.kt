/*
 * Maps a sticker view to its stickerId minus baseId, with a null id counted as -1.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.StickerV2View

class StickerIdOffsetMapper(private val baseId: Long) : Function1<StickerV2View, Int> {
    override fun invoke(view: StickerV2View): Int =
        ((view.stickerId ?: -1L) - baseId).toInt()
}
