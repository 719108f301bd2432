/*
 * Models the rows of store, sound and filter-preview lists as one sealed hierarchy. Each subclass
 * passes a fixed ListItemType to the base, so a consumer can branch on type alone. Package rows
 * read their title, tag and description from store views, clean the tag with trimTag and pick a
 * button string by store item type. Preview rows keep or reject TrimPreviewManager.FramePair
 * results by source kind and file path. VideoItem2.create chooses between an image row and a video
 * row by file extension.
 */
package unnamed

import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import com.quavetia.stuckyi.extension.millisToMicros
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.fendezo.vitacn.R

sealed class ListItem(
    val id: Long,
    val type: ListItemType
) {
    companion object {
        private val recommendId = 20000002L
        private val recommendTitleId = 20000003L

        /**
         * Compares the lowercased path against four extensions, so "A.JPEG" counts as an image
         * while "a.webp" or "a.jpg?x=1" does not.
         */
        fun isImageFile(filePath: String): Boolean {
            return filePath.lowercase().let {
                it.endsWith(".gif") || it.endsWith(".png") || it.endsWith(".jpg") || it.endsWith(".jpeg")
            }
        }

        // Keeps the non-blank "#" parts of the tag, looking at no more than the first four parts
        fun trimTag(tag: String?): String? {
            // A null tag yields null and an empty tag yields an empty string. Text before the
            // first "#" is kept and gets a "#" prefix, and each part keeps its own spaces: "a #b#
            // #c" splits into "a ", "b", " ", "c" and becomes "#a #b#c".
            return tag?.let {
                val items = tag.split("#")
                StringBuilder().run {
                    items.forEachIndexed { pos, tag ->
                        if (tag.replace(" ", "").isNotEmpty()) {
                            append("#")
                            append(tag)
                        }
                        // The limit check runs after appending, so the part at index 3 is still
                        // added before the labelled return hands the builder out of run.
                        if (pos == 3) return@run this
                    }
                    this
                }.toString()
            }
        }


        /**
         * PackageItem and RecommendTitleItem take their ids from these getters, so every instance
         * of either class shares one id.
         */
        fun getRecommendTitleId(): Long = recommendTitleId
        fun getRecommendId(): Long = recommendId
    }


    class ThumbnailTitleItem(
        id: Long,
        storeItem: StoreViewItem.Package,
        stickerItem: StickerV2View,
        val categoryName: String,
        val ad: Boolean,
        val thumbnailPath: String,
    ) : ListItem(id, ListItemType.THUMBNAIL_TITLE) {
        val title = storeItem.view.title
        val tag = trimTag(storeItem.view.tag)
        /**
         * A null store description becomes an empty string, while tag stays null when the store
         * tag is null.
         */
        val desc = storeItem.view.desc ?: ""
        private val storeItemType = storeItem.type
        /**
         * Store types without a branch here fall back to the effect button text.
         */
        val buttonTextRes = when(storeItemType) {
            StoreItemType.EFFECT -> R.string.effect_btn
            StoreItemType.STICKER -> R.string.sticker_btn
            StoreItemType.FILTER -> R.string.filter_btn
            StoreItemType.SOUND -> R.string.sound_btn
            StoreItemType.TEXT -> R.string.text_btn
            StoreItemType.BRIDGE -> R.string.stock_btn
            else -> R.string.effect_btn
        }
    }

    /**
     * Built with the shared recommend id rather than an id from the caller.
     */
    class PackageItem(
        storePackageView: StorePackageView,
        val ad: Boolean,
        val categoryTitle: String,
        val count: Int,
    ) : ListItem(getRecommendId(), ListItemType.TITLE) {
        val title = storePackageView.title
        val desc = storePackageView.desc
        val tag = trimTag(storePackageView.tag)
        val storeItemType = storePackageView.type
        val buttonTextRes = when(storeItemType) {
            StoreItemType.EFFECT -> R.string.effect_btn
            StoreItemType.STICKER -> R.string.sticker_btn
            StoreItemType.FILTER -> R.string.filter_btn
            StoreItemType.SOUND -> R.string.sound_btn
            StoreItemType.TEXT -> R.string.text_btn
            StoreItemType.BRIDGE -> R.string.stock_btn
            else -> R.string.effect_btn
        }
    }

    class FilterTitleItem(
        id: Long,
        storeItem: StoreViewItem.Package,
        filterItem: SpecialFilterView,
        val categoryName: String,
        val ad: Boolean,
        val thumbnailPath: String,
    ) : ListItem(id, ListItemType.FILTER_TITLE) {
        val title = storeItem.view.title
        val tag = trimTag(storeItem.view.tag)
        val desc = storeItem.view.desc ?: ""
    }

    class RecommendTitleItem(val title: String) : ListItem(getRecommendTitleId(), ListItemType.RECOMMEND_TITLE)
    class RecommendItem(id: Long, val packages: List<StoreViewItem.Package>) : ListItem(id, ListItemType.RECOMMEND_ITEM)
    class SoundItem(
        id: Long,
        val soundItem: CommonSoundData,
        var isPrepared: Boolean,
        var srcDownloadedPath: String,
        var thumbnailPath: String,
    ) : ListItem(id, ListItemType.SOUND) {
        /**
         * Playback flags start cleared and are set by callers; nothing in this class keeps them
         * consistent with each other.
         */
        var isLoading: Boolean = false
        var isPlaying: Boolean = false
        var isFailed: Boolean = false
        var isFavorite: Boolean = false
        val isEpidemic: Boolean = soundItem.internalSourceType == AudioTrim.InternalSourceType.EPIDEMIC
        val name: String = soundItem.name ?: ""
        val subName: String = soundItem.subName ?: ""
        val durationText = soundItem.durationText
        var volume = 1.0
        var position: Long = -1
        /**
         * End time is totalDuration passed through millisToMicros, or 0 when totalDuration is
         * null; with startTime at 0 the default range runs from 0 to that end.
         */
        var endTime: Long = soundItem.totalDuration?.millisToMicros() ?: 0L
        var startTime: Long = 0
        var isFadeIn: Boolean = false
        var isFadeOut: Boolean = false
    }

    class RecommendSoundItem(id: Long, val recommendInfo: StoreViewItem.Package) : ListItem(id,
        ListItemType.RECOMMEND_SOUND_ITEM)

    class StickerListItem(id: Long, val stickers: List<Pair<ThumbnailPaths, String>>) :
        ListItem(id, ListItemType.STICKER_ITEM)

    class ThumbnailPaths(
        val localThumbnailPath: String,
        val thumbnailPath: String,
    )

    class FilterAnimationPreviewItem(
        id: Long,
        private val filePath: String,
        val downloadFilePath: String,
        val loadingImg: String?,
        val ratio: Double?,
    ) : ListItem(id, ListItemType.FILTER_ANIMATION_PREVIEW) {
        var result: TrimPreviewManager.FramePair? = null
        /**
         * Accepts a pair only when both sources are TextureSource and the original came from this
         * row's filePath; the is-checks smart-cast originalResult so its filePath can be read. A
         * rejected pair returns false and leaves any earlier result in place.
         */
        fun acceptResult(result: TrimPreviewManager.FramePair): Boolean {
            if (result.originalResult !is StickerSource.TextureSource || result.filterResult !is StickerSource.TextureSource) {
                return false
            }

            if (result.originalResult.filePath != filePath) {
                return false
            }

            this.result = result
            return true
        }
    }

    class FilterAnimationImagePreviewItem(
        id: Long,
        private val filePath: String,
        val ratio: Double,
    ) : ListItem(id, ListItemType.FILTER_ANIMATION_IMAGE_PREVIEW) {
        /**
         * Only acceptResult sets this, so once non-null it holds a bitmap pair for this row's
         * file.
         */
        var result: TrimPreviewManager.FramePair? = null
            private set
        fun acceptResult(result: TrimPreviewManager.FramePair): Boolean {
            if (result.originalResult !is StickerSource.BitmapSource || result.filterResult !is StickerSource.BitmapSource) {
                return false
            }

            if (result.originalResult.filePath != filePath) {
                return false
            }

            this.result = result
            return true
        }
    }

    class FilterComparisonPreviewItem(
        id: Long,
        private val filePath: String,
        val ratio: Double,
    ) : ListItem(id, ListItemType.FILTER_COMPARISION_PREVIEW) {
        /**
         * Runs the same bitmap and path test as the item above but stores nothing; the answer is
         * only whether the pair matches.
         */
        fun matchesResult(result: TrimPreviewManager.FramePair): Boolean {
            if (result.originalResult !is StickerSource.BitmapSource || result.filterResult !is StickerSource.BitmapSource) {
                return false
            }

            if (result.originalResult.filePath != filePath) {
                return false
            }

            return true
        }
    }

    class ImageItem(
        id: Long,
        val filePath: String,
        val ratio: Double,
    ) : ListItem(id, ListItemType.IMAGE) {
    }

    class VideoItem2(
        id: Long,
        val filePath: String,
        val loadingImg: String,
        var ratio: Double,
    ) : ListItem(id, ListItemType.VIDEO) {
        var isReady: Boolean = false
        var isVisible: Boolean = true
        var isEnabled: Boolean = true
        var playbackPath: String? = null

        companion object {
            fun create(
                id: Long,
                filePath: String,
                loadingImg: String,
                ratio: Double,
            ): ListItem {
                // Example: "clip.PNG" gives an ImageItem and drops loadingImg, while "clip.mp4"
                // gives a VideoItem2; the return type is ListItem, so callers check which one they
                // got.
                return if (isImageFile(filePath)) {
                    ImageItem(id, filePath, ratio)
                } else {
                    VideoItem2(id, filePath, loadingImg, ratio)
                }
            }
        }
    }
}
