/*
 * Binds a recommendation row of up to two store packages shown side by side and reports which one
 * the user taps. bind takes the first two packages of a ListItem.RecommendItem and fills each
 * slot's title, category text, main thumbnail, optional small preview, video duration badge and
 * favorite and new icons, then stores the package in firstPackage or secondPackage. The click
 * listeners set in init emit the stored package through selectionSubject, so a tap emits nothing
 * until bind has stored a package for that slot. The stored packages also let bind skip reloading
 * a thumbnail when the same package id is bound again.
 */
package com.quavetia.stuckyi.presentation.store.detail.view

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.getThumbnailUrl
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.fendezo.vitacn.R
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.ListItem
import unnamed.StoreDetailItemBinding
import unnamed.StringUtils2
import unnamed.isGifPath
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class PackageViewHolder(
    private val binding: StoreDetailItemBinding
) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        private val PLACEHOLDER_COLOR = Color.parseColor("#191919")

        /**
         * Inflates the item layout with attachToRoot set to false, so that RecyclerView can attach
         * the view itself.
         */
        fun create(parent: ViewGroup): PackageViewHolder {
            return PackageViewHolder(
                StoreDetailItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }
    }

    /**
     * The package last bound to the left slot. The click handler reads it, and bind compares its
     * id with the new package's id to decide whether to reload the image.
     */
    private var firstPackage: StoreViewItem.Package? = null
    private var secondPackage: StoreViewItem.Package? = null

    /**
     * A PublishSubject, so a subscriber receives only the taps made after it subscribes. No
     * earlier selection is replayed.
     */
    val selectionSubject: Subject<StoreViewItem.Package> = PublishSubject.create()

    /**
     * The listeners are set once per holder and read the stored packages when a tap happens, so
     * rebinding never needs to replace them.
     */
    init {
        binding.firstItem.setOnClickListener(::onFirstClick)
        binding.secondItem.setOnClickListener(::onSecondClick)
    }

    /**
     * Emits only when a package is stored for this slot. A tap on a slot that has never been bound
     * is ignored.
     */
    private fun onFirstClick(v: View) {
        firstPackage?.let(selectionSubject::onNext)
    }

    private fun onSecondClick(v: View) {
        secondPackage?.let(selectionSubject::onNext)
    }

    /**
     * The results returned by the Glide into calls are discarded on purpose, which is why the
     * CheckResult lint warning is suppressed.
     */
    @SuppressLint("CheckResult")
    fun bind(item: ListItem, requestManager: RequestManager) {
        // Any other ListItem subtype returns without touching the views, so they keep whatever the
        // previous bind put there.
        if (item is ListItem.RecommendItem) {
            // first
            val first = item.packages.firstOrNull()
            if (first != null) {
                binding.firstItem.show()

                // BRIDGE, TEXT and EFFECT use the package's own category text, with null turned
                // into an empty string. STICKER shows a count instead, and any other type shows
                // nothing.
                val category = when (first.type) {
                    StoreItemType.BRIDGE -> first.view.category.orEmpty()
                    StoreItemType.TEXT -> first.view.category.orEmpty()
                    StoreItemType.EFFECT -> first.view.category.orEmpty()
                    StoreItemType.STICKER -> {
                        // The count is the number of sticker items, and it falls back to 0 when
                        // the cast fails or items is null. For example, 12 items put "12" into the
                        // string resource, while 0 items leaves the category blank.
                        val count = (first as? StoreViewItem.Package.Sticker)?.items?.size ?: 0
                        if (count == 0) {
                            ""
                        } else {
                            itemView.context.getString(R.string.store_item_detail_sticker_number)
                                .format(count.toString())
                        }
                    }
                    else -> ""
                }

                // Only EFFECT packages show the small preview. For every other type its background
                // is hidden.
                if (first.type == StoreItemType.EFFECT) {
                    binding.firstSmallImageBg.show()
                    // The preview comes from the first item's thumbnail, built with the package's
                    // item CDN prefix. When there is no URL, the old preview image is cleared.
                    val thumbnailUrl = (first as? StoreViewItem.Package.Sticker)
                        ?.items?.firstOrNull()?.getThumbnailUrl((first as StoreViewItem.Package.Sticker).itemCdnPrefix)
                    if (thumbnailUrl.isNullOrEmpty()) {
                        binding.firstSmallImage.setImageDrawable(null)
                    } else {
                        requestManager
                            .load(FileUri.getOrCreate(thumbnailUrl).uri)
                            .centerCrop()
                            .into(binding.firstSmallImage)
                    }
                } else {
                    binding.firstSmallImageBg.setGone()
                }

                // The main thumbnail URL stays null when the package has no thumbnail, and is
                // otherwise built from the store CDN prefix.
                val thumbnailUrl = first.view.thumbnail?.let { thumbnail ->
                    first.view.getThumbnailUrl(
                        first.storeCdnPrefix,
                        thumbnail
                    )
                }

                // With no URL, a plain placeholder colour is shown and the duration badge is
                // hidden.
                if (thumbnailUrl.isNullOrEmpty()) {
                    binding.firstImage.setImageDrawable(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                    binding.firstDurationBg.setGone()
                } else {
                    // Reloads only when a package with a different id is bound to this slot.
                    // Rebinding the same package leaves the image and duration badge as they are.
                    if (firstPackage?.id != first.id) {
                        // Clears the previous image first, so a recycled holder does not show the
                        // old package's picture while the new one loads.
                        binding.firstImage.setImageDrawable(null)
                        // URLs for which isGifPath returns true are cached on disk with
                        // DiskCacheStrategy.ALL. All other URLs use no disk cache.
                        val scaleType = if (thumbnailUrl.isGifPath()) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE
                        if (first is StoreViewItem.Package.Bridge) {
                            val firstItem = first.items.firstOrNull()
                            // The duration badge appears only when the package's first item is a
                            // video.
                            if (firstItem?.getMimeType() == MediaItemType.VIDEO) {
                                // The duration is treated as seconds and multiplied by 1000 before
                                // formatting. For example, 75 becomes 75000, and a missing value
                                // gives 0.
                                val videoDuration = (firstItem?.videoDuration?.toLong() ?: 0L)
                                binding.firstDurationBg.show()
                                binding.firstDurationText.text =
                                    StringUtils2.formatSecondsFull(videoDuration * 1000)
                            } else {
                                binding.firstDurationBg.setGone()
                            }
                            // Bridge thumbnails use fitCenter with no placeholder. Using the URL
                            // as the signature ties the cached entry to that exact URL.
                            requestManager
                                .load(FileUri.getOrCreate(thumbnailUrl).uri)
                                .diskCacheStrategy(scaleType)
                                .signature(ObjectKey(thumbnailUrl))
                                .fitCenter()
                                .into(binding.firstImage)
                        } else {
                            binding.firstDurationBg.setGone()
                            // Non-bridge thumbnails skip the memory cache and crop to fill the
                            // view. The placeholder colour is shown while the image loads and
                            // again if the load fails.
                            requestManager
                                .load(FileUri.getOrCreate(thumbnailUrl).uri)
                                .signature(ObjectKey(thumbnailUrl))
                                .diskCacheStrategy(scaleType)
                                .skipMemoryCache(true)
                                .centerCrop()
                                .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                                .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                                .into(binding.firstImage)
                        }
                    }
                }

                if (first.favorite) {
                    binding.firstFavoriteIcon.show()
                } else {
                    binding.firstFavoriteIcon.setGone()
                }

                if (first.new) {
                    binding.firstNewIcon.show()
                } else {
                    binding.firstNewIcon.setGone()
                }

                binding.firstTitle.text = first.view.title
                binding.firstCategory.text = category
                // Stored last, so the id comparison above still sees the package from the previous
                // bind.
                firstPackage = first
            } else {
                // Hides the slot when the list has no first package. firstPackage keeps its old
                // value.
                binding.firstItem.setInvisible()
            }

            // second
            val second = item.packages.getOrNull(1)
            // The right slot follows the same steps as the left one, using the package at index 1
            // and the second views.
            if (second != null) {
                binding.secondItem.show()

                // The category rules match the first slot's: the package's own category, a sticker
                // count, or empty.
                val category = when (second.type) {
                    StoreItemType.BRIDGE -> second.view.category.orEmpty()
                    StoreItemType.TEXT -> second.view.category.orEmpty()
                    StoreItemType.EFFECT -> second.view.category.orEmpty()
                    StoreItemType.STICKER -> {
                        val count = (second as? StoreViewItem.Package.Sticker)?.items?.size ?: 0
                        if (count == 0) {
                            ""
                        } else {
                            itemView.context.getString(R.string.store_item_detail_sticker_number)
                                .format(count.toString())
                        }
                    }
                    else -> ""
                }

                // As in the left slot, the small preview is shown only for EFFECT packages.
                if (second.type == StoreItemType.EFFECT) {
                    binding.secondSmallImageBg.show()
                    val thumbnailUrl = (second as? StoreViewItem.Package.Sticker)
                        ?.items?.firstOrNull()?.getThumbnailUrl((second as StoreViewItem.Package.Sticker).itemCdnPrefix)
                    if (thumbnailUrl.isNullOrEmpty()) {
                        binding.secondSmallImage.setImageDrawable(null)
                    } else {
                        requestManager
                            .load(FileUri.getOrCreate(thumbnailUrl).uri)
                            .centerCrop()
                            .into(binding.secondSmallImage)
                    }
                } else {
                    binding.secondSmallImageBg.setGone()
                }

                val thumbnailUrl = second.view.thumbnail?.let { thumbnail ->
                    second.view.getThumbnailUrl(
                        second.storeCdnPrefix,
                        thumbnail
                    )
                }

                if (thumbnailUrl.isNullOrEmpty()) {
                    binding.secondImage.setImageDrawable(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                    binding.secondDurationBg.setGone()
                } else {
                    // Compares against secondPackage, so each slot decides on reloading
                    // independently of the other.
                    if (secondPackage?.id != second.id) {
                        binding.secondImage.setImageDrawable(null)
                        val scaleType = if (thumbnailUrl.isGifPath()) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE
                        if (second is StoreViewItem.Package.Bridge) {
                            val secondItem = second.items.firstOrNull()
                            // The badge shows the first item's duration, converted from seconds to
                            // milliseconds, only when that item is a video.
                            if (secondItem?.getMimeType() == MediaItemType.VIDEO) {
                                val videoDuration = (secondItem?.videoDuration?.toLong() ?: 0L)
                                binding.secondDurationBg.show()
                                binding.secondDurationText.text =
                                    StringUtils2.formatSecondsFull(videoDuration * 1000)
                            } else {
                                binding.secondDurationBg.setGone()
                            }
                            requestManager
                                .load(FileUri.getOrCreate(thumbnailUrl).uri)
                                .diskCacheStrategy(scaleType)
                                .signature(ObjectKey(thumbnailUrl))
                                .fitCenter()
                                .into(binding.secondImage)
                        } else {
                            // Non-bridge packages never show a duration badge.
                            binding.secondDurationBg.setGone()
                            requestManager
                                .load(FileUri.getOrCreate(thumbnailUrl).uri)
                                .signature(ObjectKey(thumbnailUrl))
                                .diskCacheStrategy(scaleType)
                                .skipMemoryCache(true)
                                .centerCrop()
                                .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                                .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                                .into(binding.secondImage)
                        }
                    }
                }

                if (second.favorite) {
                    binding.secondFavoriteIcon.show()
                } else {
                    binding.secondFavoriteIcon.setGone()
                }

                if (second.new) {
                    binding.secondNewIcon.show()
                } else {
                    binding.secondNewIcon.setGone()
                }

                binding.secondTitle.text = second.view.title
                binding.secondCategory.text = category
                // Stored last, so the next bind compares its package against this one.
                secondPackage = second
            } else {
                // When the list has fewer than two packages, the right slot is hidden and the left
                // slot can still be shown.
                binding.secondItem.setInvisible()
            }
        }
    }
}
