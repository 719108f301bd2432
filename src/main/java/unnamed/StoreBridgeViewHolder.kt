/*
 * Binds one store bridge package to a card: a thumbnail frame sized by a ratio, an image loaded
 * through Glide or a placeholder colour, a duration label for video, a favourite or ad badge and a
 * new badge. bindWithItems stores the span info and a per-column divisor, which bind then turns
 * into a top margin. bindStockItem shows the info layout before binding, so bind uses the absolute
 * ratio. Clicks reach onItemClick and then clickSubject. The factories inflate the layout either
 * at its default width or at full width.
 */
package unnamed

import com.bumptech.glide.load.engine.DiskCacheStrategy
import io.reactivex.subjects.Subject
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.fendezo.vitacn.R
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject

class StoreBridgeViewHolder(private val binding: BridgeItemBinding) : StoreItemViewHolder<StoreViewItem.Package.Bridge>(binding.root) {

    /**
     * Both this field and divisor are set only by bindWithItems and read by bind. When either is
     * null, the top margin stays 0.
     */
    private var referenceItem: StoreBridgeGroupViewHolder.SpanInfo? = null
    private var divisor: Int? = null

    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        itemView.clicks()
            .map { this }
            .doOnNext { onItemClick.invoke(it) }
            .subscribe(clickSubject)
    }

    override fun bind(data: StoreViewItem.Package.Bridge, requestManager: RequestManager) {
        // Only the first package supplies the thumbnail fallback, the mime type and the duration.
        // It is null for an empty list.
        val packageData = data.items.firstOrNull()

        // The ratio is inverted, so a thumbnailRatio of 0.5 gives 2.0 and a dimensionRatio of
        // "H,2.0". The absolute ratio applies only while the info layout is visible.
        val ratio = 1f / if (binding.infoLayout.visibility == View.VISIBLE) {
            data.absoluteThumbnailRatio
        } else {
            data.thumbnailRatio
        }

        val layoutParams = binding.thumbnailContainer.layoutParams as ViewGroup.MarginLayoutParams
        // Recycled holders keep old params, so the margin is cleared on every bind. Example:
        // outRect.top 24, parentListHeight 310, divisor 3 and rowIndex 2 give 24 - 103 * 2 = -182,
        // using integer division.
        layoutParams.topMargin = 0
        referenceItem?.let { referenceItem ->
            divisor?.let { divisor ->
                if (referenceItem.outRect.top != 0) {
                    layoutParams.topMargin = referenceItem.outRect.top - (referenceItem.parentListHeight / divisor) * referenceItem.rowIndex
                }
            }
        }
        binding.thumbnailContainer.layoutParams = layoutParams

        val frameParams = binding.thumbnailFrame.layoutParams as ConstraintLayout.LayoutParams
        frameParams.dimensionRatio = "H,$ratio"
        binding.thumbnailFrame.layoutParams = frameParams

        // The view thumbnail with the store CDN prefix comes first. If it is missing, the first
        // package's URL with the item CDN prefix is used, but only when useItemThumbnail allows
        // it.
        val thumbnailPath =
            data.view.thumbnail?.let { thumbnail ->
                data.view.getThumbnailUrl(data.storeCdnPrefix, thumbnail)
            } ?: if (StoreRepository.useItemThumbnail()) {
                packageData?.getThumbnailUrl(data.itemCdnPrefix)
            } else {
                null
            }
        // A null or empty path shows the placeholder colour without starting a Glide request.
        if (thumbnailPath.isNullOrEmpty()) {
            binding.thumbnail.setImageDrawable(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
        } else {
            // GIF paths are cached on disk with ALL. Every other path skips the disk cache.
            val scaleType = if (thumbnailPath.isGifPath()) {
                DiskCacheStrategy.ALL
            } else {
                DiskCacheStrategy.NONE
            }
            requestManager.load(FileUri.getOrCreate(thumbnailPath).uri)
                .signature(FileSignature(thumbnailPath))
                .diskCacheStrategy(scaleType)
                .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                .into(binding.thumbnail)
        }

        // videoDuration is treated as seconds and converted to milliseconds, so 90 becomes 90000.
        // A null duration formats as 0.
        if (packageData?.getMimeType() == MediaItemType.VIDEO) {
            val duration = packageData?.videoDuration?.toLong() ?: 0L
            val durationText = StringUtils2.formatSecondsFull(duration * 1_000L)
            binding.durationText.text = durationText
            binding.durationText.show()
        } else {
            binding.durationText.setGone()
        }

        when {
            // Favourite wins over ad, so at most one badge image is shown.
            data.favorite -> {
                binding.favoriteIcon.show()
                binding.favoriteIcon.setImageResource(R.drawable.icon_common_thumb_favorite_on_b)
            }
            data.ad -> {
                binding.favoriteIcon.show()
                binding.favoriteIcon.setImageResource(R.drawable.icon_common_thumb_ad_b)
            }
            else -> {
                binding.favoriteIcon.setGone()
            }
        }

        if (data.new) {
            binding.newIcon.show()
        } else {
            binding.newIcon.setGone()
        }
    }

    /**
     * The item at index bindingAdapterPosition supplies the offset. The filtered list always holds that item, so
     * maxOf never sees an empty list, and the divisor is the group's top weight plus one. A null
     * list or missing index clears both fields, so bind resets the margin to 0.
     */
    fun bindWithItems(data: StoreViewItem.Package.Bridge, requestManager: RequestManager, referenceItems: List<StoreBridgeGroupViewHolder.SpanInfo>?) {
        if (referenceItems != null) {
            val referenceItem = referenceItems.getOrNull(bindingAdapterPosition)
            if (referenceItem != null) {
                val divisor = referenceItems.filter { it.columnIndex == referenceItem.columnIndex }.maxOf { it.rowIndex } + 1
                this.divisor = divisor
                this.referenceItem = referenceItem
            } else {
                divisor = null
                this.referenceItem = null
            }
        } else {
            divisor = null
            referenceItem = null
        }

        bind(data, requestManager)
    }

    /**
     * Shows the info layout and sets the texts before bind, so the frame ratio comes from
     * absoluteThumbnailRatio.
     */
    fun bindStockItem(data: StoreViewItem.Package.Bridge, requestManager: RequestManager) {
        binding.infoLayout.show()
        binding.titleText.text = data.view.title
        binding.actionText.setText(R.string.stock_btn)
        bind(data, requestManager)
    }

    companion object {

        /**
         * Sets the container width to MATCH_PARENT on the inflated binding before the holder
         * exists. The view is not attached, which leaves adding it to the RecyclerView.
         */
        fun createFullWidth(parent: ViewGroup): StoreBridgeViewHolder {
            val binding = BridgeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).apply {
                val layoutParams = thumbnailContainer.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                thumbnailContainer.layoutParams = layoutParams
            }
            return StoreBridgeViewHolder(binding)
        }

        fun createDefault(parent: ViewGroup): StoreBridgeViewHolder {
            val binding = BridgeItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return StoreBridgeViewHolder(binding)
        }
    }

    /** Called with this holder on each click, before the click is passed on to clickSubject. */
    var onItemClick: (RecyclerView.ViewHolder) -> Unit = {}
}
