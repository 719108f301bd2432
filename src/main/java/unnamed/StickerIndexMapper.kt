/*
 * Maps a sticker view to its id's offset from baseId as an Int, offered both as a class and as a
 * lambda from fromBaseId.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.StickerV2View

class StickerIndexMapper(private val baseId: Long) : (StickerV2View) -> Int {
    override fun invoke(view: StickerV2View): Int {
        // Example: id 1005 with base 1000 gives 5, and a null id gives -1 minus baseId.
        return ((view.stickerId ?: -1) - baseId).toInt()
    }

    companion object {
        fun fromBaseId(baseId: Long): (StickerV2View) -> Int {
            return { view ->
                ((view.stickerId ?: -1L) - baseId).toInt()
            }
        }
    }
}
