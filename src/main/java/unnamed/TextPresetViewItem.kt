/*
 * Adapts a StickerV2View into a VersionedItem for a text style preset list. Only version reads the
 * item on each access; id and minDeviceLevel are copied once at construction. Equality and copy
 * use only item, thumbnailUrl and isDownloaded.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.StickerV2View

/**
 * 样式数据类
 */
data class TextPresetViewItem(
    override val item: StickerV2View,
    override val thumbnailUrl: String,            // 封面
    var isDownloaded: Boolean            // 是否已经下载到本地
) : VersionedItem<StickerV2View> {
    companion object {
        val version = 1409041003L
    }

    override val version: Long?
        get() = item.version

    override var url: String = ""
    override var path: String = ""
    override var title: String = ""
    override val state: ItemType = ItemType.None
    /**
     * Throws NullPointerException during construction if the sticker has no id.
     */
    val id: Long = item.stickerId!!
    override var isSelected: Boolean = false
    var minDeviceLevel: String? = item.minDeviceLevel
    val backgroundColor: String = ColorConstants.TRANSPARENT
    override var isHidden: Boolean = false
    /** True while its sticker downloads after a tap (the row shows progress). */
    var isDownloading: Boolean = false
    override val key: String get() = minDeviceLevel ?: ""
    override val mimeType: String = ""
    override val size: Long get() = id
}
