/*
 * Shows one filter package in a store list: a small thumbnail from the package's first item, a
 * larger view thumbnail, favorite or ad and new badges, a title and a fixed filter subtitle. Both
 * factories inflate the same layout, and createWrapped also makes the content layout fill the
 * parent's width and wrap its height. Item-view clicks first pass through recycleCallback, then
 * reach clickSubject as this holder. Both images load through Glide with a file signature, and
 * only GIF paths get disk caching.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.fendezo.vitacn.R
import com.bumptech.glide.load.engine.DiskCacheStrategy

class FilterViewHolder(
    private val binding: VhStoreSubStickerBinding
) : StoreItemViewHolder<StoreViewItem.Package.Filter>(binding.root) {
    companion object {
        fun createWrapped(
            parent: ViewGroup
        ): FilterViewHolder {
            val binding = VhStoreSubStickerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).also {
                // The params are changed before the holder is built, so the holder only ever sees
                // the resized content layout.
                it.contentLayout.layoutParams = it.contentLayout.layoutParams.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            return FilterViewHolder(binding)
        }

        fun createInflated(parent: ViewGroup): FilterViewHolder {
            return VhStoreSubStickerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).let(::FilterViewHolder)
        }
    }

    /**
     * As a PublishSubject it gives subscribers only clicks made after they subscribe, and it emits
     * the holder itself rather than a position.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * Keeps the layout's original favorite drawable before any bind swaps in the ad icon, so a
     * later favorite row can show it again.
     */
    private val favoriteDrawable = binding.favoriteIcon.drawable

    init {
        // The click stream is wired once per holder, and recycleCallback runs before any
        // clickSubject subscriber sees the click.
        itemView.clicks().map { this }.doOnNext { recycleCallback(it) }.subscribe(clickSubject)
    }

    override fun bind(data: StoreViewItem.Package.Filter, requestManager: RequestManager) {
        with(binding) {
            val filterStr = itemView.context.getString(R.string.filter_btn)

            // item
            val item = data.items.firstOrNull()
            // item thumbnail
            smallImageBg.show()
            // An empty items list gives a null item, so the URL is null and the small image is
            // cleared.
            var thumbnail = item?.getThumbnailUrl(data.itemCdnPrefix)
            if (thumbnail.isNullOrEmpty()) {
                smallImageView.setImageDrawable(null)
            } else {
                // Disk caching is off by default and set to ALL only for GIF paths.
                var scaleType = DiskCacheStrategy.NONE
                if (thumbnail.isGifPath()) {
                    scaleType = DiskCacheStrategy.ALL
                }
                thumbnail?.let {
                    requestManager
                        .load(FileUri.getOrCreate(it).uri)
                        .signature(FileSignature(it))
                        .diskCacheStrategy(scaleType)
                        .centerCrop()
                        .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                        .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                        .into(smallImageView)
                }
            }

            // view thumbnail
            thumbnail = data.view.thumbnail?.let { data.view.getThumbnailUrl(data.storeCdnPrefix, it) }
                ?: if (StoreViewModel.isStickerDeleteMode()) thumbnail else null
            // A view thumbnail, when present, replaces the item URL. Without one, the item URL is
            // reused only in sticker-delete mode, and otherwise the large image is cleared.
            if (thumbnail.isNullOrEmpty()) {
                imageView.setImageDrawable(null)
            } else {
                var scaleType = DiskCacheStrategy.NONE
                if (thumbnail.isGifPath()) {
                    scaleType = DiskCacheStrategy.ALL
                }
                requestManager
                    .load(FileUri.getOrCreate(thumbnail).uri)
                    .signature(FileSignature(thumbnail))
                    .diskCacheStrategy(scaleType)
                    .centerCrop()
                    .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                    .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                    .into(imageView)
            }


            // info
            when {
                // Favorite wins over ad, so a package flagged as both shows the favorite drawable.
                data.favorite -> {
                    favoriteIcon.show()
                    favoriteIcon.setImageDrawable(favoriteDrawable)
                }
                data.ad -> {
                    favoriteIcon.show()
                    favoriteIcon.setImageResource(R.drawable.icon_common_thumb_ad_b)
                }
                else -> favoriteIcon.setGone()
            }
            when {
                data.new -> newIcon.show()
                else -> newIcon.setGone()
            }
            // A fixed literal is shown when the view has no title.
            titleText.text = data.view.title ?: "필터타이틀_지우기"
            subtitleText.text = filterStr
        }
    }
}
