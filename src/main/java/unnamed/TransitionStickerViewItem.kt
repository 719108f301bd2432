package unnamed

import com.quavetia.stuckyi.media.model.TransitionView

data class TransitionStickerViewItem(
    override val item: TransitionView,
    override val thumbnailUrl: String = "",
    override var isDownloaded: Boolean = false,
    override var gifThumbnailUrl: String? = null,
    private val thumbnailResId: Int? = null,
    override val viewId: Long = item.stickerId,
    override val localThumbnailPath: String,
    override val localGifThumbnailUrl: String?,
) : VersionedItem<TransitionView> {
    override var isHidden: Boolean = false
    override val key: String? = null
    override val state: ItemType = ItemType.Sticker
    /**
     * Read from stickerView on each access. It is null when there is no stickerView.
     */
    override val version: Long?
        get() = item.stickerView?.version
    /**
     * A fixed value, whatever the item.
     */
    override val path: String = ColorConstants.TRANSPARENT
}
