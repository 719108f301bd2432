/*
 * Maps a view to its stickerId minus the fixed stickerId, as Int, counting a null stickerId as -1.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.StickerV2View

class StickerIdDistance(private val stickerId: Long) : (StickerV2View) -> Int {
    override fun invoke(view: StickerV2View): Int {
        val viewStickerId: Long = view.stickerId ?: -1L
        return (viewStickerId - stickerId).toInt()
    }
}
