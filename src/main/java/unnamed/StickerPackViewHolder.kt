/*
 * Binds one sticker package entry of the store list: a small image from the first item, a main
 * thumbnail, a favorite, ad or empty badge, a new badge, a title and a fixed subtitle. Both images
 * load through the same Glide request chain, which shows a placeholder color while loading and on
 * error. Clicks on the whole item become emissions of this holder on clickSubject, which the owner
 * subscribes to. Two factories inflate the binding, and one of them widens the content layout to
 * the full parent width.
 */
package unnamed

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
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.fendezo.vitacn.R
import com.jakewharton.rxbinding3.view.clicks

class StickerPackViewHolder(
    private val binding: VhStoreSubStickerBinding,
) : StoreItemViewHolder<StoreViewItem.Package.Sticker>(binding.root) {

    /**
     * Emits the holder itself on each click of the item view, after recycleCallback has been
     * invoked with it.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * Captured once from the inflated layout, so the favorite state can restore it after a
     * recycled holder has shown the ad icon.
     */
    private val favoriteDrawable = binding.favoriteIcon.drawable

    init {
        itemView
            .clicks()
            .map { this@StickerPackViewHolder }
            .doOnNext { holder -> recycleCallback.invoke(holder) }
            .subscribe(clickSubject)
    }

    override fun bind(data: StoreViewItem.Package.Sticker, requestManager: RequestManager) {
        // The subtitle is the same string resource for every package and does not depend on data.
        val packCount = itemView.context.getString(R.string.effect_btn)

        val firstItem = data.items.firstOrNull()

        binding.smallImageBg.show()
        // The small image uses the first item's thumbnail under itemCdnPrefix. With no items, or a
        // null or empty URL, it is cleared to no drawable.
        firstItem
            ?.getThumbnailUrl(data.itemCdnPrefix)
            .takeIf { !it.isNullOrEmpty() }
            ?.also { thumbnail ->
                requestManager
                    .load(FileUri.getOrCreate(thumbnail).uri)
                    .signature(FileSignature(thumbnail))
                    .diskCacheStrategy(thumbnail.let { path ->
                        val gif = path.isGifPath()
                        // GIF paths are cached on disk with ALL and every other path with NONE, so
                        // only GIF thumbnails are kept in Glide's disk cache.
                        if (gif) {
                            DiskCacheStrategy.ALL
                        } else {
                            DiskCacheStrategy.NONE
                        }
                    })
                    .centerCrop()
                    .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                    .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                    .into(binding.smallImageView)
            } ?: run {
            binding.smallImageView.setImageDrawable(null)
        }


        // The package's own thumbnail under storeCdnPrefix comes first. If it is missing or its
        // URL resolves to null, the first item's thumbnail is used only when
        // StoreRepository.useItemThumbnail() allows it; otherwise the main image falls back to the
        // placeholder color.
        val imagePath = data.view.thumbnail
            ?.let { data.view.getThumbnailUrl(data.storeCdnPrefix, it) }
            ?: when {
                StoreRepository.useItemThumbnail() && firstItem != null -> firstItem.getThumbnailUrl(data.itemCdnPrefix)
                else -> null
            }

        imagePath.takeIf { !it.isNullOrEmpty() }
            ?.also { thumbnail ->
                requestManager
                    .load(FileUri.getOrCreate(thumbnail).uri)
                    .signature(FileSignature(thumbnail))
                    .diskCacheStrategy(thumbnail.let { path ->
                        val gif = path.isGifPath()
                        if (gif) {
                            DiskCacheStrategy.ALL
                        } else {
                            DiskCacheStrategy.NONE
                        }
                    })
                    .centerCrop()
                    .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                    .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                    .into(binding.imageView)
            } ?: run {
            binding.imageView.setImageDrawable(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
        }

        when {
            // Favorite is checked first, so an item that is both favorite and ad shows the
            // favorite icon. With neither, the badge is removed from the layout.
            data.favorite -> {
                binding.favoriteIcon.show()
                binding.favoriteIcon.setImageDrawable(favoriteDrawable)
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

        binding.titleText.text = data.view.title
        binding.subtitleText.text = packCount
    }

    companion object {

        /**
         * Forces the content layout to span the parent's width and fit its height to the content;
         * createDefault keeps the inflated sizes.
         */
        fun createFullWidth(parent: ViewGroup): StickerPackViewHolder {
            // Inflated without attaching to parent, because the RecyclerView adds the item view
            // itself.
            val binding = VhStoreSubStickerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            binding.contentLayout.layoutParams = binding.contentLayout.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            return StickerPackViewHolder(binding)
        }

        fun createDefault(parent: ViewGroup): StickerPackViewHolder {
            val binding = VhStoreSubStickerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return StickerPackViewHolder(binding)
        }
    }
}
