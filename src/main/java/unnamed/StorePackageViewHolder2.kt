/*
 * Binds one store package row. It sets a type label, loads the main thumbnail and, for some types,
 * a small preview of the first item through Glide, then shows or hides the favorite, new, duration
 * and background views. The branch is chosen by the package's subclass (Sticker, Filter, Sound,
 * Bridge), while the label and the shared steps after the branch depend on data.type. Those shared
 * steps hide or reset the views that only some types use, so a recycled row does not keep another
 * row's state. A click on the item view is mapped to this holder, handed to recycleCallback, and
 * then pushed into clickRelay.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.data.api.model.getThumbnailUrl
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.fendezo.vitacn.R
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay

class StorePackageViewHolder2(
    private val binding: PackageItemBinding
) : StoreItemViewHolder<StoreViewItem.Package>(binding.root) {

    companion object {
        /**
         * Card background applied after the branch to every row whose type is not BRIDGE.
         */
        private val DEFAULT_BACKGROUND_COLOR = Color.parseColor("#0d0d0d")

        /**
         * Card background set only in the Bridge branch; the shared reset skips BRIDGE rows, so it
         * stays in place.
         */
        private val BRIDGE_BACKGROUND_COLOR = Color.parseColor("#181818")

        /**
         * Forces the container to fill the parent's width and wrap its height, replacing whatever
         * size the inflated layout gave it.
         */
        fun create(
            parent: ViewGroup
        ): StorePackageViewHolder2 {
            val binding = PackageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            val params = binding.container.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT

            // Assigning the params back, rather than only mutating them, makes the view pick up
            // the new size.
            binding.container.layoutParams = params

            return StorePackageViewHolder2(binding)
        }

        /**
         * Keeps the container's layout params exactly as inflated.
         */
        fun createSimple(parent: ViewGroup): StorePackageViewHolder2 {
            val binding = PackageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            return StorePackageViewHolder2(binding)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun toHolder(unit: Unit): StorePackageViewHolder2 {
        return this
    }

    /**
     * Runs as doOnNext, so recycleCallback sees the holder before clickRelay subscribers do.
     */
    private fun notifyClick(holder: StorePackageViewHolder2) {
        recycleCallback(holder)
    }

    /**
     * Declared before the init block on purpose: Kotlin runs initializers in order, and the
     * subscription below needs the relay to exist already.
     */
    private val clickRelay: Relay<RecyclerView.ViewHolder> = PublishRelay.create()

    init {
        // The subscription is not stored, so it lasts as long as the item view's click stream.
        itemView.clicks()
            .map(::toHolder)
            .doOnNext(::notifyClick)
            .subscribe(clickRelay)
    }

    fun getClickRelay(): Relay<RecyclerView.ViewHolder> = clickRelay

    override fun bind(data: StoreViewItem.Package, requestManager: RequestManager) {
        // Types not matched below leave the label empty.
        var packageTypeName = ""
        when(data.type) {
            StoreItemType.EFFECT -> {
                packageTypeName = binding.root.context.getString(R.string.effect_btn)
            }
            StoreItemType.TEXT -> {
                packageTypeName = binding.root.context.getString(R.string.text_btn)
            }
            StoreItemType.STICKER -> {
                packageTypeName = binding.root.context.getString(R.string.sticker_btn)
            }
            StoreItemType.FILTER -> {
                packageTypeName = binding.root.context.getString(R.string.filter_btn)
            }
            StoreItemType.SOUND -> {
                packageTypeName = binding.root.context.getString(R.string.music_btn)
            }
            StoreItemType.BRIDGE -> {
                packageTypeName = binding.root.context.getString(R.string.stock_btn)
            }
            else -> {}
        }

        // Sticker-class packages also cover the EFFECT type, which is why that branch checks
        // data.type again.
        when(data) {
            is StoreViewItem.Package.Sticker -> {
                val firstItem = data.items.firstOrNull()

                val thumbnail = data.view.thumbnail
                // With no package thumbnail the URL is null, and the main image is cleared below.
                val imageUrl = thumbnail?.let { data.view.getThumbnailUrl(data.storeCdnPrefix, it) }

                // Only EFFECT packages get the small preview of their first item; other sticker
                // types hide it.
                if (data.type == StoreItemType.EFFECT) {
                    binding.smallImageBg.show()

                    val smallImageUrl = firstItem?.getThumbnailUrl(data.itemCdnPrefix)
                    if (smallImageUrl.isNullOrEmpty()) {
                        // The drawable is cleared so a recycled row does not show a previous
                        // package's preview.
                        binding.smallImage.setImageDrawable(null)
                    } else {
                        requestManager.load(FileUri.getOrCreate(smallImageUrl).uri)
                            .centerCrop()
                            .into(binding.smallImage)
                    }
                } else {
                    binding.smallImageBg.setGone()
                }

                if (imageUrl.isNullOrEmpty()) {
                    binding.thumbnail.setImageDrawable(null)
                } else {
                    val isGifImage = imageUrl.isGifPath()
                    // GIF URLs use the ALL disk cache strategy; every other image uses NONE, so it
                    // is not cached on disk.
                    val relayPriority = if (isGifImage) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE

                    // The signature built from the URL becomes part of Glide's cache key. The
                    // placeholder color shows while loading and also on failure.
                    requestManager.load(FileUri.getOrCreate(imageUrl).uri)
                        .signature(FileSignature(imageUrl))
                        .diskCacheStrategy(relayPriority)
                        .centerCrop()
                        .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                        .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                        .into(binding.thumbnail)
                }
            }
            is StoreViewItem.Package.Filter -> {
                val firstItem = data.items.firstOrNull()

                // Filter packages always show the small preview, even when it ends up empty.
                binding.smallImageBg.show()

                val smallImageUrl = firstItem?.getThumbnailUrl(data.itemCdnPrefix)
                if (smallImageUrl.isNullOrEmpty()) {
                    binding.smallImage.setImageDrawable(null)
                } else {
                    requestManager.load(FileUri.getOrCreate(smallImageUrl).uri)
                        .centerCrop()
                        .into(binding.smallImage)
                }

                val itemViewThumbnail = data.view.thumbnail
                val itemViewImageUrl = itemViewThumbnail?.let { data.view.getThumbnailUrl(data.storeCdnPrefix, it) }
                // Without a package thumbnail, the first filter's thumbnail is used only when enabled
                val imageUrl: String? = itemViewImageUrl
                    ?: if (StoreRepository.useItemThumbnail()) {
                        smallImageUrl
                    } else {
                        null
                    }

                // When the flag is off and there is no package thumbnail, the URL is null and the
                // image is cleared.
                if (imageUrl.isNullOrEmpty()) {
                    binding.thumbnail.setImageDrawable(null)
                } else {
                    val isGifImage = imageUrl.isGifPath()
                    val relayPriority = if (isGifImage) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE

                    requestManager.load(FileUri.getOrCreate(imageUrl).uri)
                        .signature(FileSignature(imageUrl))
                        .diskCacheStrategy(relayPriority)
                        .centerCrop()
                        .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                        .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                        .into(binding.thumbnail)
                }
            }
            is StoreViewItem.Package.Sound -> {
                val firstItem = data.items.firstOrNull()

                val thumbnail = data.view.thumbnail
                val itemViewImageUrl = thumbnail?.let { data.view.getThumbnailUrl(data.storeCdnPrefix, it) }

                // Falls back to the first item's thumbnail only when the flag is on and the item
                // list is not empty; otherwise the image is cleared.
                val imageUrl: String? = itemViewImageUrl
                    ?: if (StoreRepository.useItemThumbnail()) {
                        if (firstItem != null) {
                            firstItem.getThumbnailUrl(data.itemCdnPrefix)
                        } else {
                            null
                        }
                    } else {
                        null
                    }

                if (imageUrl.isNullOrEmpty()) {
                    binding.thumbnail.setImageDrawable(null)
                } else {
                    val isGifImage = imageUrl.isGifPath()
                    val relayPriority = if (isGifImage) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE

                    requestManager.load(FileUri.getOrCreate(imageUrl).uri)
                        .signature(FileSignature(imageUrl))
                        .diskCacheStrategy(relayPriority)
                        .centerCrop()
                        .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                        .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                        .into(binding.thumbnail)
                }
            }
            is StoreViewItem.Package.Bridge -> {
                val firstItem = data.items.firstOrNull()

                val thumbnail = data.view.thumbnail
                val itemViewImageUrl = thumbnail?.let { data.view.getThumbnailUrl(data.storeCdnPrefix, it) }

                val imageUrl: String? = itemViewImageUrl
                    ?: if (StoreRepository.useItemThumbnail()) {
                        if (firstItem != null) {
                            firstItem.getThumbnailUrl(data.itemCdnPrefix)
                        } else {
                            null
                        }
                    } else {
                        null
                    }

                if (imageUrl.isNullOrEmpty()) {
                    binding.thumbnail.setImageDrawable(null)
                } else {
                    val isGifImage = imageUrl.isGifPath()
                    val relayPriority = if (isGifImage) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE

                    // Bridge thumbnails use fitCenter, so the whole image stays visible instead of
                    // being cropped as in the other branches.
                    requestManager.load(FileUri.getOrCreate(imageUrl).uri)
                        .signature(FileSignature(imageUrl))
                        .diskCacheStrategy(relayPriority)
                        .fitCenter()
                        .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                        .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                        .into(binding.thumbnail)
                }

                // The duration appears only when the first item is a video; a null videoDuration
                // shows as zero.
                if (firstItem?.getMimeType() == MediaItemType.VIDEO) {
                    val duration = firstItem?.videoDuration?.toLong() ?: 0L

                    // The value is multiplied by 1000 before formatting, so a duration of 75 is
                    // passed as 75000.
                    binding.durationText.text = StringUtils2.formatSecondsFull(duration * 1000)
                    binding.durationBg.show()
                } else {
                    binding.durationBg.setGone()
                }

                binding.thumbnailCard.setClippedBackgroundColor(BRIDGE_BACKGROUND_COLOR)
            }
            else -> {
                // Other package subclasses get no image, and only the shared steps below apply to
                // them.
                binding.thumbnail.setImageDrawable(null)
            }
        }

        // Hides the small preview for every type except FILTER and EFFECT. This covers rows whose
        // branch never touched it, and any Filter-class package whose type is not FILTER.
        if (data.type != StoreItemType.FILTER && data.type != StoreItemType.EFFECT) {
            binding.smallImageBg.setGone()
        }
        // Resetting the background and hiding the duration here undoes a recycled BRIDGE row's
        // state for every other type.
        if (data.type != StoreItemType.BRIDGE) {
            binding.thumbnailCard.setClippedBackgroundColor(DEFAULT_BACKGROUND_COLOR)
            binding.durationBg.setGone()
        }
        // Both badges are set on every bind, so a recycled row never keeps the previous package's
        // flags.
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

        val title = data.view.title
        // A null title shows as empty text instead of leaving old text.
        binding.titleText.text = title ?: ""
        // Uses the label picked at the start, which stays empty for any type not listed there.
        binding.typeText.text = packageTypeName
    }
}
