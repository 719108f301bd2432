/*
 * Binds a store package row, including its images, labels and state icons, and reports clicks on
 * it as an Rx stream. The adapter calls create to inflate the row, then calls bindPackage on each
 * bind. The concrete package subclass picks how the main image, the small corner image and the
 * duration label are filled. The show flags passed in decide which icons are visible. Views are
 * reused, so every bind resets the visibility it touches instead of relying on an earlier bind's
 * state.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.data.api.model.getThumbnailUrl
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.fendezo.vitacn.R
import com.jakewharton.rxbinding3.view.clicks

class StorePackageViewHolder(
    private val binding: ItemFavoriteBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * This PublishSubject only passes on clicks that arrive after a subscriber attaches, so
     * earlier clicks are dropped rather than replayed.
     */
    private val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    fun getClickSubject(): Subject<RecyclerView.ViewHolder> = clickSubject

    fun bindPackage(
        data: StoreViewItem.Package,
        requestManager: RequestManager,
        showDuration: Boolean,
        showSelected: Boolean,
        showCorner: Boolean,
        showArrow: Boolean
    ) {
        // Each store type maps to a localized label for the subtitle. Any other type leaves the
        // subtitle empty.
        var typeText = when (data.type) {
            StoreItemType.EFFECT -> itemView.context.getString(R.string.effect_btn)
            StoreItemType.TEXT -> itemView.context.getString(R.string.text_btn)
            StoreItemType.STICKER -> itemView.context.getString(R.string.sticker_btn)
            StoreItemType.FILTER -> itemView.context.getString(R.string.filter_btn)
            StoreItemType.SOUND -> itemView.context.getString(R.string.music_btn)
            StoreItemType.BRIDGE -> itemView.context.getString(R.string.stock_btn)
            else -> ""
        }

        // The small image is hidden first, so only the effect-sticker and filter branches make it
        // visible again. A reused row from one of those packages therefore does not keep showing
        // it.
        binding.smallImageBg.setGone()
        // Effect 类型的 Sticker 包和 Filter 包会额外显示包内第一个 Item 的小图
        // 大图优先级是包的 Thumbnail -> 包内第一个 Item Thumbnail (仅在 StoreRepository.useItemThumbnail() 时)
        // Bridge 包如果第一个 Item 是视频，则显示时长
        if (data is StoreViewItem.Package.Sticker) {
            if (data.type == StoreItemType.EFFECT) {
                binding.durationText.setGone()
                val firstEffectItem = data.items.firstOrNull()
                binding.smallImageBg.show()
                // With no items, the URL is null and the small image is cleared.
                var smallUrlString = firstEffectItem?.getThumbnailUrl(data.itemCdnPrefix)
                if (smallUrlString.isNullOrEmpty()) {
                    binding.smallImageView.setImageDrawable(null)
                } else {
                    requestManager.load(FileUri.getOrCreate(smallUrlString).uri).centerCrop().into(binding.smallImageView)
                }
                // The package's own thumbnail comes first and is resolved against the store CDN
                // prefix. It is null when the package has no thumbnail.
                var bigUrlString = data.view.thumbnail?.let { data.view.getThumbnailUrl(data.storeCdnPrefix, it) }
                // The fallback runs only when the package URL is null. An empty package URL is
                // kept, and the image is cleared instead.
                if (bigUrlString == null && StoreRepository.useItemThumbnail()) {
                    bigUrlString = smallUrlString
                }
                if (bigUrlString.isNullOrEmpty()) {
                    binding.imageView.setImageDrawable(null)
                } else {
                    requestManager.load(FileUri.getOrCreate(bigUrlString).uri).centerCrop().into(binding.imageView)
                }
            } else {
                binding.durationText.setGone()
                val firstItem = data.items.firstOrNull()
                var bigUrlString = data.view.thumbnail?.let { data.view.getThumbnailUrl(data.storeCdnPrefix, it) }
                // The first item's thumbnail is used here only if such an item exists, and it is
                // resolved against the item CDN prefix.
                if (bigUrlString == null && StoreRepository.useItemThumbnail() && firstItem != null) {
                    bigUrlString = firstItem.getThumbnailUrl(data.itemCdnPrefix)
                }
                if (bigUrlString.isNullOrEmpty()) {
                    binding.imageView.setImageDrawable(null)
                } else {
                    requestManager.load(FileUri.getOrCreate(bigUrlString).uri).centerCrop().into(binding.imageView)
                }
            }
        } else if (data is StoreViewItem.Package.Sound) {
            binding.durationText.setGone()
            val firstItem = data.items.firstOrNull()
            var urlString = data.view.thumbnail?.let { data.view.getThumbnailUrl(data.storeCdnPrefix, it) }
            if (urlString == null && StoreRepository.useItemThumbnail() && firstItem != null) {
                urlString = firstItem.getThumbnailUrl(data.itemCdnPrefix)
            }
            if (urlString.isNullOrEmpty()) {
                binding.imageView.setImageDrawable(null)
            } else {
                requestManager.load(FileUri.getOrCreate(urlString).uri).centerCrop().into(binding.imageView)
            }
        } else if (data is StoreViewItem.Package.Filter) {
            binding.durationText.setGone()
            val firstFilterItem = data.items.firstOrNull()
            binding.smallImageBg.show()
            var smallUrlString = firstFilterItem?.getThumbnailUrl(data.itemCdnPrefix)
            if (smallUrlString.isNullOrEmpty()) {
                binding.smallImageView.setImageDrawable(null)
            } else {
                requestManager.load(FileUri.getOrCreate(smallUrlString).uri).centerCrop().into(binding.smallImageView)
            }
            var bigUrlString = data.view.thumbnail?.let { data.view.getThumbnailUrl(data.storeCdnPrefix, it) }
            if (bigUrlString == null && StoreRepository.useItemThumbnail()) {
                bigUrlString = smallUrlString
            }
            if (bigUrlString.isNullOrEmpty()) {
                binding.imageView.setImageDrawable(null)
            } else {
                requestManager.load(FileUri.getOrCreate(bigUrlString).uri).centerCrop().into(binding.imageView)
            }
        } else if (data is StoreViewItem.Package.Bridge) {
            val firstItem = data.items.firstOrNull()
            // The inverse of the first item's ratio is taken. For example, 0.5 becomes 2.0. A
            // missing item or ratio gives 1.0.
            val thumbnailRatio = 1.0f / (firstItem?.thumbnailRatio ?: 1.0f)
            var urlString = data.view.thumbnail?.let { data.view.getThumbnailUrl(data.storeCdnPrefix, it) }
            if (urlString == null && StoreRepository.useItemThumbnail() && firstItem != null) {
                urlString = firstItem.getThumbnailUrl(data.itemCdnPrefix)
            }
            if (urlString.isNullOrEmpty()) {
                binding.imageView.setImageDrawable(null)
            } else {
                // Bridge images use fitCenter instead of centerCrop, so the whole picture fits.
                // The cache key comes from a signature built from the URL.
                requestManager.load(FileUri.getOrCreate(urlString).uri).fitCenter()
                    .signature(FileSignature(urlString)).into(binding.imageView)
                // With "H,2.0", ConstraintLayout computes the height from the width as width
                // divided by 2.0. The ratio is set only when corners are shown and a URL exists,
                // so otherwise the earlier layout params stay.
                if (showCorner) {
                    val params = binding.imageBg.layoutParams as ConstraintLayout.LayoutParams
                    params.dimensionRatio = "H,${thumbnailRatio}"
                    binding.imageBg.layoutParams = params
                }
            }
            // The duration appears only for a video first item and only when showDuration is
            // false.
            if (firstItem?.getMimeType() == MediaItemType.VIDEO && !showDuration) {
                // A missing duration gives 0. The value is multiplied by 1000 before formatting,
                // so 75 becomes 75000.
                val duration = firstItem?.videoDuration?.toLong() ?: 0L
                binding.durationText.text = StringUtils2.formatSecondsFull(duration * 1000L)
                binding.durationText.show()
            } else {
                binding.durationText.setGone()
            }
        }

        // showDuration controls the unselected icon. The selected icon needs showSelected as well,
        // and without showDuration both are hidden.
        if (showDuration) {
            binding.nonSelectIcon.show()
            if (showSelected) {
                binding.selectIcon.show()
            } else {
                binding.selectIcon.setGone()
            }
        } else {
            binding.nonSelectIcon.setGone()
            binding.selectIcon.setGone()
        }

        // The favorite and new badges follow the package flags only when showArrow is set.
        // Otherwise both stay hidden.
        if (showArrow) {
            if (data.favorite) {
                binding.favoriteIcon.show()
            } else {
                binding.favoriteIcon.setGone()
            }
            if (data.new) {
                binding.newIcon.show()
            } else {
                binding.newIcon.setGone()
            }
        } else {
            binding.favoriteIcon.setGone()
            binding.newIcon.setGone()
        }

        // A null title shows as an empty string.
        val titleText = data.view.title ?: ""
        binding.titleText.text = titleText
        binding.subtitleText.text = typeText
    }

    /**
     * The init block runs after clickSubject is initialized, because it is declared below it. Each
     * click on the row emits this holder into the subject.
     */
    init {
        itemView.clicks().map { this }.subscribe(clickSubject)
    }

    companion object {

        /**
         * The row is inflated without attaching it to the parent, since RecyclerView attaches it
         * itself. This still lets the parent's layout params be generated.
         */
        fun create(parent: ViewGroup): StorePackageViewHolder {
            val addStickerItemBinding = ItemFavoriteBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            // The inflated width and height are replaced so the item spans the list width and is
            // as tall as its content needs.
            val params = addStickerItemBinding.itemLayout.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT

            addStickerItemBinding.itemLayout.layoutParams = params

            return StorePackageViewHolder(addStickerItemBinding)
        }
    }

}
