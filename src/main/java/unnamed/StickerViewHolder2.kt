/*
 * Binds a store package to a list row. It picks a thumbnail from the package, or from its first
 * item, and either loads it with Glide or shows a placeholder colour. It then sets the badge icon,
 * the new marker, the title and the type label. Row clicks are re-emitted as this holder through a
 * subject that callers reach via clicks().
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import com.bumptech.glide.load.engine.DiskCacheStrategy
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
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

class StickerViewHolder2(
    private val binding: VhStoreSubStickerBinding
) : StoreItemViewHolder<StoreViewItem.Package.Sticker>(binding.root) {
    private val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Keeps the layout's original icon from construction time, so a recycled row that last showed
     * the ad icon can restore the favourite icon.
     */
    private val favoriteDrawable = binding.favoriteIcon.drawable
    fun clicks(): Subject<RecyclerView.ViewHolder> = clickSubject

    init {
        // recycleCallback is called with this holder before the holder reaches subscribers.
        itemView.clicks()
            .map { this }
            .doOnNext { recycleCallback(it) }
            .subscribe(clickSubject)
    }

    override fun bind(data: StoreViewItem.Package.Sticker, requestManager: RequestManager) {
        // Types other than these three get an empty label, which also overwrites text left from a
        // recycled row.
        val bottomBtnText = when (data.type) {
            StoreItemType.EFFECT -> itemView.context.getString(R.string.effect_btn)
            StoreItemType.TEXT -> itemView.context.getString(R.string.text_btn)
            StoreItemType.STICKER -> itemView.context.getString(R.string.sticker_btn)
            else -> ""
        }

        val storeStickerPackage = data

        val packageItem =
            storeStickerPackage.items.firstOrNull()

        val packageThumbnail = storeStickerPackage.view.thumbnail?.let {
            storeStickerPackage.view.getThumbnailUrl(storeStickerPackage.storeCdnPrefix, it)
        }

        // the item thumbnail is only looked up when the package has none
        val thumbnailKey = packageThumbnail ?: if (StoreRepository.useItemThumbnail() && packageItem != null) {
            packageItem.getThumbnailUrl(storeStickerPackage.itemCdnPrefix)
        } else null

        // A null or empty key means there is no image, so the placeholder colour is set directly
        // and no Glide request is made.
        if (thumbnailKey.isNullOrEmpty()) {
            binding.imageView.setImageDrawable(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
        } else {
            requestManager
                .load(FileUri.getOrCreate(thumbnailKey).uri)
                .signature(FileSignature(thumbnailKey))
                .diskCacheStrategy(
                    if (thumbnailKey.isGifPath()) {
                        DiskCacheStrategy.ALL
                    } else {
                        DiskCacheStrategy.NONE
                    }
                )
                .centerCrop()
                .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                .into(binding.imageView)
        }

        when {
            // The favourite flag wins over the ad flag, so a package with both shows the favourite
            // icon.
            data.favorite -> {
                binding.favoriteIcon.show()
                binding.favoriteIcon.setImageDrawable(favoriteDrawable)
            }
            data.ad -> {
                binding.favoriteIcon.show()
                binding.favoriteIcon.setImageResource(R.drawable.icon_common_thumb_ad_b)
            }
            else -> binding.favoriteIcon.setGone()
        }

        when {
            // Both branches set visibility, so a recycled row never keeps the new marker from its
            // previous item.
            data.new -> binding.newIcon.show()
            else -> binding.newIcon.setGone()
        }

        binding.titleText.text = data.view.title

        binding.subtitleText.text = bottomBtnText
    }

    companion object {
        /**
         * Forces the content layout to full row width with wrapping height, overriding the layout
         * file's values; createDefault keeps the layout file's own sizing.
         */
        fun create(
            parent: ViewGroup
        ): StickerViewHolder2 {
            val binding = VhStoreSubStickerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            val params = binding.contentLayout.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Reassigning the params is what applies the changed size to the view.
            binding.contentLayout.layoutParams = params

            return StickerViewHolder2(
                binding
            )
        }

        fun createDefault(
            parent: ViewGroup
        ): StickerViewHolder2 {
            val binding = VhStoreSubStickerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            return StickerViewHolder2(
                binding
            )
        }
    }
}
