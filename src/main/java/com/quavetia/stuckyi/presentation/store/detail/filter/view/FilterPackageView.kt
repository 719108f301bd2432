/*
 * Renders a recommendation row of up to two store packages side by side and reports taps on either
 * slot as the tapped package. bind fills each slot from a ListItem.RecommendItem: it loads a small
 * item thumbnail and a larger store thumbnail through the caller's Glide RequestManager and
 * toggles the favorite and new badges. The packages from the last bind are kept in firstPackage
 * and secondPackage. The click listeners and refreshFavoriteIcons read those fields, so they do
 * nothing until bind has stored a package.
 */
package com.quavetia.stuckyi.presentation.store.detail.filter.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import io.reactivex.subjects.Subject
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.ItemRecommendBinding
import unnamed.ListItem
import io.reactivex.subjects.PublishSubject
import unnamed.FileSignature
import unnamed.isGifPath

class FilterPackageView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
) : ConstraintLayout(context, attrs, defStyle) {

    constructor(context: Context) : this(context, null, 0)

    private val binding: ItemRecommendBinding = ItemRecommendBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Set by bind when the list has a first package, and read by the first slot's click listener
     * and by refreshFavoriteIcons.
     */
    private var firstPackage: StoreViewItem.Package? = null
    private var secondPackage: StoreViewItem.Package? = null

    /**
     * Emits the package stored for the tapped slot. As a PublishSubject, it delivers only to
     * observers subscribed at the moment of the tap, and it emits nothing for a slot that has no
     * stored package.
     */
    val click: Subject<StoreViewItem.Package> = PublishSubject.create()

    init {
        binding.firstItem.setOnClickListener {
            firstPackage?.let(click::onNext)
        }
        binding.secondItem.setOnClickListener {
            secondPackage?.let(click::onNext)
        }
    }

    /**
     * Items of any other ListItem type are ignored, so the previous content stays on screen. With
     * one package, slot one is filled and slot two is made invisible but keeps its space in the
     * layout. With an empty list, both slots are made invisible.
     */
    fun bind(item: ListItem, requestManager: RequestManager) {
        if (item !is ListItem.RecommendItem) return

        item.packages.firstOrNull()?.let { firstItemData ->
            firstPackage = firstItemData
            binding.firstItem.show()

            val category = firstItemData.view.category ?: ""
            // Only Filter packages supply an item thumbnail. For other package kinds, or for a
            // Filter with no items, itemView is null.
            val itemView = (firstItemData as? StoreViewItem.Package.Filter)?.items?.firstOrNull()

            binding.firstSmallImageBg.show()
            // The cast below is evaluated only when itemView is non-null, which requires
            // firstItemData to be a Filter, so it cannot throw.
            val smallThumbnailUrl = itemView?.getThumbnailUrl(
                (firstItemData as StoreViewItem.Package.Filter).itemCdnPrefix
            )
            // Clearing the drawable stops an image from an earlier bind from staying visible in
            // the small slot.
            if (smallThumbnailUrl.isNullOrEmpty()) {
                binding.firstSmallImageView.setImageDrawable(null)
            } else {
                requestManager
                    .load(FileUri.getOrCreate(smallThumbnailUrl).uri)
                    .centerCrop()
                    .into(binding.firstSmallImageView)
            }

            // A null thumbnail gives a null URL, which falls through to the placeholder colour
            // below.
            val storeThumbnailUrl = firstItemData.view.thumbnail?.let {
                firstItemData.view.getThumbnailUrl(
                    firstItemData.storeCdnPrefix,
                    it,
                )
            }
            if (storeThumbnailUrl.isNullOrEmpty()) {
                binding.firstImageView.setImageDrawable(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
            } else {
                // The scale type follows the URL, so GIF paths load with DiskCacheStrategy.ALL.
                val scaleType = if (storeThumbnailUrl.isGifPath()) {
                    DiskCacheStrategy.ALL
                } else {
                    DiskCacheStrategy.NONE
                }
                // Because the memory cache is skipped, every bind decodes the image again. Under
                // NONE, non-GIF images also bypass Glide's disk cache, so each load goes back to
                // the URL.
                requestManager
                    .load(FileUri.getOrCreate(storeThumbnailUrl).uri)
                    .signature(FileSignature(storeThumbnailUrl))
                    .diskCacheStrategy(scaleType)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                    .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                    .into(binding.firstImageView)
            }

            // Badges use setGone rather than setInvisible, so a hidden badge gives up its layout
            // space.
            if (firstItemData.favorite) {
                binding.firstFavoriteIcon.show()
            } else {
                binding.firstFavoriteIcon.setGone()
            }
            if (firstItemData.`new`) {
                binding.firstNewIcon.show()
            } else {
                binding.firstNewIcon.setGone()
            }

            binding.firstTitleText.text = firstItemData.view.title
            binding.firstSubtitleText.text = category
        } ?: run {
            binding.firstItem.setInvisible()
        }

        // The second slot repeats the first slot's logic, including the cast that is reached only
        // for Filter packages with an item.
        item.packages.getOrNull(1)?.let { secondItemData ->
            binding.secondItem.show()
            secondPackage = secondItemData

            val category = secondItemData.view.category ?: ""
            val itemView = (secondItemData as? StoreViewItem.Package.Filter)?.items?.firstOrNull()

            binding.secondSmallImageBg.show()
            val smallThumbnailUrl = itemView?.getThumbnailUrl(
                (secondItemData as StoreViewItem.Package.Filter).itemCdnPrefix
            )
            if (smallThumbnailUrl.isNullOrEmpty()) {
                binding.secondSmallImageView.setImageDrawable(null)
            } else {
                requestManager
                    .load(FileUri.getOrCreate(smallThumbnailUrl).uri)
                    .centerCrop()
                    .into(binding.secondSmallImageView)
            }

            val storeThumbnailUrl = secondItemData.view.thumbnail?.let {
                secondItemData.view.getThumbnailUrl(
                    secondItemData.storeCdnPrefix,
                    it
                )
            }
            if (storeThumbnailUrl.isNullOrEmpty()) {
                binding.secondImageView.setImageDrawable(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
            } else {
                val scaleType = if (storeThumbnailUrl.isGifPath()) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE
                requestManager
                    .load(FileUri.getOrCreate(storeThumbnailUrl).uri)
                    .signature(FileSignature(storeThumbnailUrl))
                    .diskCacheStrategy(scaleType)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                    .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                    .into(binding.secondImageView)
            }

            if (secondItemData.favorite) {
                binding.secondFavoriteIcon.show()
            } else {
                binding.secondFavoriteIcon.setGone()
            }

            if (secondItemData.`new`) {
                binding.secondNewIcon.show()
            } else {
                binding.secondNewIcon.setGone()
            }

            binding.secondTitleText.text = secondItemData.view.title
            binding.secondSubtitleText.text = category
        } ?: run {
            // Clearing the stored package keeps the click listener and refreshFavoriteIcons from
            // acting on a package that is no longer shown.
            secondPackage = null
            binding.secondItem.setInvisible()
        }
    }

    /**
     * This re-reads favorite from the stored package objects without reloading images. Each slot
     * with a stored package is checked.
     */
    fun refreshFavoriteIcons() {
        // The result depends only on the favorite value of the object kept from the last bind, not
        // on any newer list item.
        firstPackage?.let { pkg ->
            if (pkg.favorite) {
                binding.firstFavoriteIcon.show()
            } else {
                binding.firstFavoriteIcon.setGone()
            }
        }
        run {
            secondPackage?.let { pkg ->
                if (pkg.favorite) {
                    binding.secondFavoriteIcon.show()
                } else {
                    binding.secondFavoriteIcon.setGone()
                }
            }
        }
    }
}
