package unnamed

import com.quavetia.stuckyi.data.api.model.StickerV2View

object StickerIndexMapper {
    fun fromBaseId(baseId: Long): (StickerV2View) -> Int {
        // baseId 100 and stickerId 103 give 3; a null stickerId gives -1 - baseId. The Long
        // difference is truncated by toInt().
        return { view ->
            ((view.stickerId ?: -1L) - baseId).toInt()
        }
    }
}
