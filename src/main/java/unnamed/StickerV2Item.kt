/*
 * Fixed placeholder entry for the versioned sticker list: it wraps an empty StickerV2View built
 * with a constant id, carries the add-image icon, starts hidden and unselected, and reports
 * ItemType.None with empty text fields.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.fendezo.vitacn.R

internal class StickerV2Item : VersionedItem<StickerV2View> {
    companion object {
        private const val EMPTY_ID = 570882765L

        /**
         * Exposes the constant so callers can recognise this placeholder by its id.
         */
        val emptyId: Long get() = EMPTY_ID
    }

    val iconRes = R.drawable.btn_sticker_add_image

    override val item: StickerV2View = StickerV2View.createEmpty(EMPTY_ID)

    override val title: String = ""
    override val mimeType: String = ""
    override val thumbnailUrl: String = ""
    override val url: String = ""
    override val key: String = item.minDeviceLevel ?: ""
    override val state: ItemType get() = ItemType.None
    override val path: String = "#222222"
    override var isHidden: Boolean = true
    override var isSelected: Boolean = false

    /**
     * Taken from the wrapped item's stickerId; the !! throws during construction if createEmpty
     * leaves it null.
     */
    override val size: Long = item.stickerId!!
    override val version: Long? get() = item.version
}
