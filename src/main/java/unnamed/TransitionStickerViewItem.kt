package unnamed

import com.quavetia.stuckyi.media.model.TransitionView

data class TransitionStickerViewItem(
    override val item: TransitionView,
    val filePath: String = "",
    var isDownloaded: Boolean = false,
    var gifThumbnailUrl: String? = null,
    private val thumbnailResId: Int? = null,
    val viewId: Long = item.stickerId,
    val localThumbnailPath: String,
    val localGifThumbnailUrl: String?,
) : VersionedItem<TransitionView> {
    override var isHidden: Boolean = false
    override val key: String = ""

    // The cells read the downloaded state as isSelected. The thumbnail is downloaded from
    // filePath (title) into thumbnailUrl, the animated one from mimeType into url.
    override var isSelected: Boolean
        get() = isDownloaded
        set(value) {
            isDownloaded = value
        }
    override val title: String get() = filePath
    override val thumbnailUrl: String get() = localThumbnailPath
    override val mimeType: String get() = gifThumbnailUrl ?: ""
    override val url: String get() = localGifThumbnailUrl ?: ""
    override val size: Long get() = viewId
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
