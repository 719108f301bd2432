/*
 * Shows one recommended sound package as a list row: a thumbnail loaded with Glide, badge icons,
 * and the first sound's title, subtitle and duration. bind picks the thumbnail URL, loads it only
 * when the package id differs from the last bound one, updates icons and texts, then stores the
 * package in currentPackage. A tap on the content layout pushes that stored package into
 * clickSubject, which the owner obtains through getClickSubject.
 */
package com.quavetia.stuckyi.presentation.store.detail.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.fendezo.vitacn.R
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.ItemStoreDetailRecommendSoundBinding
import unnamed.ListItem
import unnamed.StoreRepository
import unnamed.isGifPath
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class SoundPackageViewHolder(private val binding: ItemStoreDetailRecommendSoundBinding) :
    RecyclerView.ViewHolder(binding.root) {

    init {
        // The listener is registered before the fields below are initialized; this works because
        // handleClick reads them only when a tap happens, after construction has finished.
        binding.contentLayout.setOnClickListener(::handleClick)
    }

    private var currentPackage: StoreViewItem.Package? = null
    /**
     * Keeps the layout's original favorite drawable, so a row that showed the ad image after
     * setImageResource can get the favorite image back on a later bind.
     */
    private val favoriteIconDrawable = binding.favoriteIcon.drawable
    private val clickSubject: Subject<StoreViewItem.Package> = PublishSubject.create()

    private fun handleClick(view: View) {
        // A tap before the first successful bind emits nothing, since currentPackage is still
        // null.
        currentPackage?.let(clickSubject::onNext)
    }

    fun bind(item: ListItem, requestManager: RequestManager) {
        // Other item types and non-Sound packages leave the row and currentPackage as they were.
        if (item is ListItem.RecommendSoundItem) {
            when (val recommendInfo = item.recommendInfo) {
                is StoreViewItem.Package.Sound -> {
                    // An empty items list gives null here, so the item-thumbnail fallback, the
                    // epidemic icon and the texts all take their empty branches.
                    val firstItem = recommendInfo.items.firstOrNull()
                    // Falls back to the first sound's own thumbnail when the package has none
                    val itemThumbnailPath = recommendInfo.view.thumbnail
                        ?.let { recommendInfo.view.getThumbnailUrl(recommendInfo.storeCdnPrefix, it) }
                        ?: if (StoreRepository.useItemThumbnail() && firstItem != null) {
                            firstItem.getThumbnailUrl(recommendInfo.itemCdnPrefix)
                        } else null

                    if (itemThumbnailPath.isNullOrEmpty()) {
                        binding.imageView.setImageDrawable(null)
                    } else if (currentPackage?.id != recommendInfo.id) {
                        binding.imageView.setImageDrawable(null)

                        // Paths that isGifPath accepts are cached on disk with ALL, others are not
                        // disk cached; memory cache is skipped either way.
                        val scaleType = if (itemThumbnailPath.isGifPath()) {
                            DiskCacheStrategy.ALL
                        } else DiskCacheStrategy.NONE

                        requestManager
                            .load(FileUri.getOrCreate(itemThumbnailPath).uri)
                            .signature(ObjectKey(itemThumbnailPath))
                            .diskCacheStrategy(scaleType)
                            .skipMemoryCache(true)
                            .centerCrop()
                            .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                            .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                            .into(binding.imageView)
                    }

                    // Only the first sound's source type decides the badge.
                    when (firstItem?.internalSourceType) {
                        AudioTrim.InternalSourceType.EPIDEMIC -> {
                            binding.epidemicIcon.show()
                        }
                        else -> binding.epidemicIcon.setGone()
                    }

                    when {
                        (recommendInfo.favorite) -> {
                            binding.favoriteIcon.show()
                            binding.favoriteIcon.setImageDrawable(favoriteIconDrawable)
                        }
                        (recommendInfo.ad) -> {
                            binding.favoriteIcon.show()
                            binding.favoriteIcon.setImageResource(R.drawable.icon_common_thumb_ad_b)
                        }
                        else -> binding.favoriteIcon.setGone()
                    }

                    when {
                        (recommendInfo.new) -> {
                            binding.newIcon.show()
                        }
                        else -> binding.newIcon.setGone()
                    }

                    binding.titleText.text = firstItem?.name ?: ""
                    binding.subtitleText.text = firstItem?.subName ?: ""
                    binding.durationText.text = firstItem?.durationText ?: ""

                    // Recorded last, so the id check above compares against the previously bound
                    // package.
                    currentPackage = recommendInfo
                }
                else -> {}
            }
        }
    }

    /**
     * Being a PublishSubject, subscribers receive only the taps that happen after they subscribe.
     */
    fun getClickSubject(): Subject<StoreViewItem.Package> = clickSubject

    companion object {
        fun create(parent: ViewGroup): SoundPackageViewHolder {
            // The binding is inflated with attachToRoot false because RecyclerView attaches the
            // row itself.
            return SoundPackageViewHolder(
                ItemStoreDetailRecommendSoundBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }

        private val defaultColor = Color.parseColor("#191919")
    }
}
