package unnamed

import com.quavetia.stuckyi.data.api.model.StickerV2View

class StickerIndexMapper(private val baseId: Long) : (StickerV2View) -> Int {
    override fun invoke(view: StickerV2View): Int {
        // A null id counts as -1; id 105 with base 100 gives 5.
        return ((view.stickerId ?: -1) - baseId).toInt()
    }
}
