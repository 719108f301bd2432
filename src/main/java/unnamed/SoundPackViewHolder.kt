/*
 * Binds one sound store package to a card that shows a thumbnail, badges, and the first item's
 * title, subtitle and duration, and republishes card taps as a stream of this holder. The
 * thumbnail comes from the package view or, when the repository allows it, from the first item.
 * The favorite icon slot is shared between the favorite mark and an ad mark. The factory builds
 * either the layout as inflated or a full-width variant with fixed text margins.
 */
package unnamed

import android.graphics.drawable.ColorDrawable
import com.quavetia.stuckyi.extension.setGone
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jakewharton.rxbinding4.view.clicks
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.fendezo.vitacn.R
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject

class SoundPackViewHolder(private val binding: SoundPackItemBinding) :
    StoreItemViewHolder<StoreViewItem.Package.Sound>(binding.root) {

    /**
     * Emits this holder on each tap of the whole card; callers subscribe here to learn which row
     * was tapped.
     */
    val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * The favorite drawable is captured from the inflated layout because the ad branch of bind
     * replaces the image, and a recycled holder must be able to put the favorite mark back.
     */
    private val favoriteDrawable = binding.favoriteIcon.drawable

    init {
        // recycleCallback is invoked with this holder before the click reaches subscribers of
        // clicks.
        itemView.clicks().map { this }.doOnNext { recycleCallback.invoke(it) }.subscribe(clicks)
    }

    override fun bind(data: StoreViewItem.Package.Sound, requestManager: RequestManager) {
        val topItem = data.items.firstOrNull()
        // The package's own thumbnail wins; only when it is absent and useItemThumbnail() is true
        // does the first item's thumbnail serve, otherwise the URL stays null.
        val thumbnailUrl = data.view.thumbnail?.let {
            data.view.getThumbnailUrl(data.storeCdnPrefix, it)
        } ?: (if (!StoreRepository.useItemThumbnail()) null else topItem?.getThumbnailUrl(data.itemCdnPrefix))

        // A null or empty URL clears the image so a recycled row does not keep the previous
        // package's picture.
        if (thumbnailUrl.isNullOrEmpty()) {
            binding.thumbnail.setImageDrawable(null)
        } else {
            // A URL starting with "/" is loaded without Glide's disk cache; any other URL caches
            // both the source and transformed results.
            val option = if (thumbnailUrl.startsWith("/")) DiskCacheStrategy.NONE else DiskCacheStrategy.ALL

            requestManager
                .load(FileUri.getOrCreate(thumbnailUrl).uri)
                .signature(FileSignature(thumbnailUrl))
                .diskCacheStrategy(option)
                .centerCrop()
                .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                .into(binding.thumbnail)
        }

        // The badge shows only when the first item exists and has the EPIDEMIC source type; an
        // empty item list hides it.
        if (topItem?.internalSourceType == AudioTrim.InternalSourceType.EPIDEMIC) {
            binding.epidemicIcon.show()
        } else {
            binding.epidemicIcon.setGone()
        }

        // Favorite takes priority over ad: a package that is both shows only the favorite mark,
        // and one that is neither hides the slot.
        if (data.favorite) {
            binding.favoriteIcon.show()
            binding.favoriteIcon.setImageDrawable(favoriteDrawable)
        } else {
            if (data.ad) {
                binding.favoriteIcon.show()
                binding.favoriteIcon.setImageResource(R.drawable.icon_common_thumb_ad_b)
            } else {
                binding.favoriteIcon.setGone()
            }
        }

        if (data.new) {
            binding.newIcon.show()
        } else {
            binding.newIcon.setGone()
        }

        // Empty strings instead of skipping the assignment keep text from a previously bound
        // package off a recycled row.
        binding.title.text = topItem?.name ?: ""
        binding.subTitle.text = topItem?.subName ?: ""
        binding.duration.text = topItem?.durationText ?: ""
    }

    companion object Factory {
        /**
         * Margins are converted from dp to whole pixels once, when the companion is first used;
         * for example 4 dp at density 2.0 gives 8 px.
         */
        private val titleTopMargin: Int = DisplayUtil.dipToPx(4f).toInt()
        private val subNameTopMargin: Int = DisplayUtil.dipToPx(2f).toInt()
        private val durationTopMargin: Int = DisplayUtil.dipToPx(9f).toInt()

        fun createPlain(parent: ViewGroup): SoundPackViewHolder {
            return SoundPackViewHolder(
                SoundPackItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        fun create50(parent: ViewGroup): SoundPackViewHolder {
            return SoundPackViewHolder(
                SoundPackItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ).apply {
                    // The params are reassigned rather than only mutated so the view picks up the
                    // new width.
                    root.run {
                        layoutParams = layoutParams.apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
                    }
                    title.run {
                        // The cast requires each text view to sit directly in a ConstraintLayout;
                        // any other parent throws ClassCastException.
                        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                            topMargin = titleTopMargin
                        }
                    }
                    subTitle.run {
                        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                            topMargin = subNameTopMargin
                        }
                    }
                    duration.run {
                        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                            topMargin = durationTopMargin
                        }
                    }
                }
            )
        }
    }
}
