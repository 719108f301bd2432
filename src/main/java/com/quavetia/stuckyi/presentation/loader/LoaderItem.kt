/*
 * Wraps the two kinds of media the picker strip shows, plain video view items and bridge entries,
 * behind one sealed type that gives each an item id, a stable id and selection and order state.
 * Setting playing or progress on the base class stores the value and then forwards it through
 * setSelected or setOrder to the wrapped view item. A BridgeEntry builds its VideoItem lazily from
 * the bridge's file, reading video or image dimensions on first access. Its playInfo is built from
 * that VideoItem, so reading playInfo first triggers the same file read.
 */
package com.quavetia.stuckyi.presentation.loader

import com.quavetia.plugin.media.bridge.BridgeDataInfo
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoResolution
import com.quavetia.stuckyi.presentation.bridge.BridgeViewItem
import java.io.File

/**
 * The class is sealed, so a `when` over LoaderItem covers every case with VideoItemEntry and
 * BridgeEntry alone.
 * Bind relies on this.
 */
sealed class LoaderItem {
    data class VideoItemEntry(
        val item: VideoViewItem,
    ) : LoaderItem() {
        /**
         * itemId and stableId both come from item.key, so two video entries with the same key
         * share one adapter id.
         */
        override val itemId: Long
            get() = item.key
        override val stableId: Long
            get() = item.key

        override fun setOrder(progress: Int) {
            item.index = progress
        }

        override fun setSelected(playing: Boolean) {
            item.selected = playing
        }

        val videoItem: VideoItem
            get() = item.data
    }

    data class BridgeEntry(
        val item: BridgeViewItem,
        val categoryId: Int,
    ) : LoaderItem() {
        override val itemId: Long
            get() = item.bridge.id
        /**
         * Computed once when the entry is constructed, and different from itemId: a bridge with id
         * 5 gets "bridge5".hashCode() rather than 5.
         */
        override val stableId: Long = "bridge${item.bridge.id}".hashCode().toLong()

        override fun setOrder(progress: Int) {
            item.position = progress
        }

        override fun setSelected(playing: Boolean) {
            item.isSelected = playing
        }

        /**
         * Runs on first read and is then cached, so only the first caller pays for the file read
         * below.
         */
        val videoItem: VideoItem by lazy {
            // stockInfo exists only when the bridge has a version; otherwise the VideoItem carries
            // null.
            val stockInfo = item.bridge.version?.let {
                BridgeDataInfo(item.bridge.id, it)
            }
            // Any MIME type other than VIDEO falls into the image branch.
            if (item.bridge.getMimeType() == MediaItemType.VIDEO) {
                val videoFile = File(item.bridge.getVideoPath())
                // Dimensions are read from the file itself at this point, not taken from the
                // bridge.
                val videoSize = MediaCodecHelper.readVideoSize(FileUri.getOrCreate(videoFile.path).uri, true)
                VideoItem(
                    path = videoFile.path,
                    duration = item.bridge.videoDuration?.toLong() ?: 0L,
                    width = videoSize.width,
                    height = videoSize.height,
                    id = videoFile.path.hashCode().toLong(),
                    type = MediaItemType.VIDEO,
                    stockInfo = stockInfo,
                )
            } else {
                val imageFile = File(item.bridge.getVideoPath())
                val size = MediaCodecHelper.getImageSize(PluginConfig.appContext, FileUri.getOrCreate(imageFile.path).uri)
                VideoItem(
                    path = imageFile.path,
                    duration = 1000L * 60L,
                    width = size.width,
                    height = size.height,
                    id = imageFile.path.hashCode().toLong(),
                    type = MediaItemType.IMAGE,
                    stockInfo = stockInfo,
                )
            }
        }

        /**
         * Reading this forces videoItem first. yuvScale is true only for images, and order is
         * always 0.
         */
        val playInfo: MediaPlayInfo by lazy {
            MediaPlayInfo.create(
                VideoResolution(
                    srcFilePath = videoItem.path,
                    order = 0,
                    yuvScale = (videoItem.type == MediaItemType.IMAGE),
                    mediaType = videoItem.type,
                    isCopy = false,
                    stockInfo = videoItem.stockInfo,
                ),
            )
        }

        /** The bridge shown by this entry (the pickers' name for [item]). */
        val viewItem: BridgeViewItem
            get() = item

        companion object {
            /**
             * Forwards both arguments unchanged to the constructor.
             */
            fun create(
                item: BridgeViewItem,
                categoryId: Int,
            ) = BridgeEntry(
                item,
                categoryId,
            )
        }
    }

    abstract val itemId: Long
    abstract val stableId: Long

    abstract fun setOrder(progress: Int)
    abstract fun setSelected(playing: Boolean)

    /**
     * Whether the item is in the picker's selection, and its 1-based place in it (0 when not
     * selected). The pickers set these on each load; they pass on to the item shown.
     */
    var playing: Boolean = false
        set(value) {
            // The value is stored on the wrapper before it is forwarded, so the wrapper keeps it
            // even if the view item's field is changed elsewhere.
            field = value
            setSelected(value)
        }

    var progress: Int = 0
        set(value) {
            field = value
            // setOrder writes this to item.index for video entries and to item.position for bridge
            // entries.
            setOrder(value)
        }
}
