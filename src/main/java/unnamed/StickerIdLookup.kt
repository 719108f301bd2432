/*
 * Compares stickerId to targetId and returns 1, -1 or 0, with a null stickerId taken as -1.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.StickerV2View

internal class StickerIdLookup(private val targetId: Long) : (StickerV2View) -> Int {
    override fun invoke(view: StickerV2View): Int {
        val diff = (view.stickerId ?: -1L) - targetId
        return when {
            diff > 0L -> 1
            diff < 0L -> -1
            else -> 0
        }
    }
}
