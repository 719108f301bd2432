/*
 * Displays one tile of a store grid, either a single sticker item or a package group, and reports
 * taps on it. bindPackage shows one item and records it in currentItem, while bindGroupItem shows
 * a package thumbnail with a "+count" badge and sets isLoading so taps do not start the loading
 * spinner. Both bind methods try the image sources in a fixed order and load the first one present
 * through Glide. Clicks and long clicks are published as this holder through two subjects; the
 * click handler reads and writes the selected flag on the bound item's data.
 */
package unnamed

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.GifDownloadTarget
import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File

class StorePackageViewHolder4(
    private val binding: EffectItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Set only by the stub's inflate listener, so it stays null unless the debug stub is inflated,
     * and the id text at the end of bindPackage is then skipped.
     */
    private var inflatedBinding: InflatedStubBinding? = null

    /**
     * Assigned by bindPackage. Late image callbacks and the click handler compare against it;
     * bindGroupItem does not change it.
     */
    private var currentItem: StickerViewItem2? = null
    private val rotateAnimation: Animation =
        AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    /**
     * Each tap emits this holder, so subscribers can read its position or bound state.
     */
    val clickEvents: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    val longClickEvents: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * Called with layoutPosition. Returning true stops a click from starting the spinner and drops
     * long clicks entirely; the default never filters.
     */
    var itemFilter: (Int) -> Boolean = { false }
    /**
     * bindGroupItem sets this to true and bindPackage to false, so only single-item tiles react to
     * a click with the spinner.
     */
    private var isLoading: Boolean = false

    private fun isItemActive(): Boolean {
        return this.currentItem?.data?.isSelected ?: false
    }

    private fun setItemActive(active: Boolean) {
        // Writes through to the bound data object, so the flag survives rebinding and is read back
        // by bindPackage to hide the download badge.
        this.currentItem?.data?.isSelected = active
    }

    init {
        // Every click is forwarded; only an idle, not yet selected item starts its loading indicator
        itemView.clicks().doOnNext {
            // For example, an unselected single item at a position the filter rejects starts the
            // spinner and is marked selected. A second tap finds it already selected and only
            // forwards the event.
            if (isLoading.not() && isItemActive().not() && itemFilter(layoutPosition).not()) {
                binding.loadingView.startAnimation(rotateAnimation)
                binding.layoutLoading.show()
                binding.layoutDownload.setInvisible()
                setItemActive(true)
            }
        }.map { this }.subscribe(clickEvents)
        itemView.longClicks().filter { itemFilter(layoutPosition).not() }
            .map { this }.subscribe(
                longClickEvents
            )
        // Registered before inflate() below so the binding is captured even when inflation happens
        // during construction.
        binding.contentsIdStub.setOnInflateListener { stub, inflated ->
            inflatedBinding = InflatedStubBinding.bind(inflated)
        }
        if (DebugSettings.isEnabled()) {
            binding.contentsIdStub.inflate()
        }
    }

    fun bindSingle(data: StoreSelectionItem.SingleSelection, requestManager: RequestManager) {
        bindPackage(data.viewItem, requestManager, false)
    }

    fun bindItem(data: StoreSelectionItem.PackageSelection, requestManager: RequestManager) {
        // A selection with an EMPTY package is drawn as its first item. An empty item list returns
        // without rebinding, leaving the previous contents.
        if (data.packageView == StorePackageView.EMPTY) {
            val selectedItem = data.viewItems.firstOrNull() ?: return
            bindPackage(selectedItem, requestManager, data.isFavorite)
        } else {
            bindGroupItem(data, requestManager)
        }
    }

    private fun bindGroupItem(value: StoreSelectionItem.PackageSelection, glide: RequestManager) {
        val selectedItem = value.viewItems.firstOrNull()
        isLoading = true
        binding.thumbIv.setImageDrawable(null)
        binding.favoriteIcon.show()
        // With no package thumbnail this stays null, and the chain falls through to the first
        // item's own sources.
        val thumbnailUrl = value.packageView.thumbnail?.let {
            value.packageView.getThumbnailUrl(
                value.storeCdnPrefix,
                it
            )
        }
        val downloadImageUrl = selectedItem?.data?.url
        val downloadImageMimeType = selectedItem?.data?.mimeType
        val downloadImageThumbnailUrl = selectedItem?.data?.thumbnailUrl
        val placeHolderBitmapTitle = selectedItem?.data?.title

        val width = FavoriteEffectViewHolder.thumbnailWidth
        val height = FavoriteEffectViewHolder.thumbnailHeight
        // Tried in order: package thumbnail, existing downloaded file, mime-type source, existing
        // local thumbnail file, title source. If none match, the image stays cleared.
        if (!thumbnailUrl.isNullOrEmpty()) {
            // GIF thumbnails are cached on disk and others are not. FileSignature keys the cache
            // on the path.
            val scaleType =
                if (thumbnailUrl.isGifPath()) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE
            glide.load(FileUri.getOrCreate(thumbnailUrl).uri)
                .signature(FileSignature(thumbnailUrl))
                .diskCacheStrategy(scaleType).centerCrop().into(binding.thumbIv)
        } else if (downloadImageUrl.isNullOrEmpty().not() && File(downloadImageUrl!!).exists()) {
            glide.asGif().load(FileUri.getOrCreate(downloadImageUrl).uri).into(binding.thumbIv)
        } else if (downloadImageMimeType.isNullOrEmpty().not()) {
            // The target gets the url as its save path. When it completes, the first item's url is
            // loaded as a GIF into the thumbnail.
            glide.asGif().load(FileUri.getOrCreate(downloadImageMimeType!!).uri).into(
                GifDownloadTarget(
                    width,
                    height,
                    downloadImageUrl ?: ""
                ) { _, _ ->
                    glide.asGif()
                        .load(selectedItem?.data?.url?.let { FileUri.getOrCreate(it).uri })
                        .into(binding.thumbIv)
                }
            )
        } else if (downloadImageThumbnailUrl.isNullOrEmpty()
                .not() && File(downloadImageThumbnailUrl!!).exists()
        ) {
            glide.load(FileUri.getOrCreate(downloadImageThumbnailUrl).uri)
                .into(binding.thumbIv)
        } else if (placeHolderBitmapTitle.isNullOrEmpty().not()) {
            glide.asBitmap().load(FileUri.getOrCreate(placeHolderBitmapTitle!!).uri).into(
                BitmapDownloadTarget(
                    width,
                    height,
                    downloadImageThumbnailUrl ?: ""
                ) { bitmap, savePath ->
                    if (savePath == selectedItem?.data?.thumbnailUrl) {
                        binding.thumbIv.setImageBitmap(bitmap)
                    }
                }
            )
        }
        // A group of 3 items shows "+3".
        binding.groupItemCountText.text = "+${value.viewItems.size}"
        binding.groupItemCountLayout.show()
        // Group tiles never show download, loading or selection indicators.
        binding.layoutDownload.setInvisible()
        binding.layoutLoading.setGone()
        binding.selectorLayout.setInvisible()

    }

    fun bindPackage(data: StickerViewItem2, requestManager: RequestManager, showFavorite: Boolean) {
        // Set before any load so callbacks started below can check that this holder still shows
        // this item.
        currentItem = data
        isLoading = false
        binding.thumbIv.setImageDrawable(null)
        if (showFavorite) {
            binding.favoriteIcon.show()
        } else {
            binding.favoriteIcon.setGone()
        }
        binding.groupItemCountLayout.setGone()
        val downloadedImagePath = data.data?.url
        val downloadImageMimeType = data.data?.mimeType
        val downloadImageThumbnailUrl = data.data?.thumbnailUrl
        val placeHolderBitmapTitle = data.data?.title
        val width = FavoriteEffectViewHolder.thumbnailWidth
        val height = FavoriteEffectViewHolder.thumbnailHeight
        // Only the first matching branch runs; the order matches the fallback chain in
        // bindGroupItem without the package thumbnail.
        when {
            downloadedImagePath.isNullOrEmpty()
                .not() && File(downloadedImagePath!!).exists() -> {
                requestManager.asGif().load(FileUri.getOrCreate(downloadedImagePath).uri)
                    .into(binding.thumbIv)
            }

            downloadImageMimeType.isNullOrEmpty().not() -> {
                requestManager.asGif().load(FileUri.getOrCreate(downloadImageMimeType!!).uri)
                    .into(GifDownloadTarget(width, height, downloadedImagePath ?: "") { _, _ ->
                        if (currentItem === data) requestManager.asGif()
                            .load(data.data?.url?.let { FileUri.getOrCreate(it).uri })
                            .into(binding.thumbIv)
                    }
                    )
            }

            downloadImageThumbnailUrl.isNullOrEmpty()
                .not() && File(downloadImageThumbnailUrl!!).exists() -> {
                requestManager.load(FileUri.getOrCreate(downloadImageThumbnailUrl).uri)
                    .into(binding.thumbIv)
            }

            placeHolderBitmapTitle.isNullOrEmpty().not() -> {
                requestManager.asBitmap().load(FileUri.getOrCreate(placeHolderBitmapTitle!!).uri)
                    .into(
                        BitmapDownloadTarget(
                            width,
                            height,
                            downloadImageThumbnailUrl ?: ""
                        ) { bitmap, savePath ->
                            if (savePath == currentItem?.data?.thumbnailUrl) {
                                binding.thumbIv.setImageDrawable(null)
                                binding.thumbIv.setImageBitmap(bitmap)
                            }
                        }
                    )
            }
        }

        // Only VersionedItem data updates the background, download and loading views; for other
        // data those views keep their previous state.
        val stickerItemData = data.data as? VersionedItem<*>
        stickerItemData?.let {
            // Any other path is parsed as a color string; Color.parseColor throws
            // IllegalArgumentException if it cannot parse it.
            if (it.path == ColorConstants.DEFAULT_COLOR) {
                binding.thumbnailLayout.setClippedBackgroundColor(defaultBackgroundColor)
            } else {
                binding.thumbnailLayout.setClippedBackgroundColor(Color.parseColor(it.path))
            }
            if (it.isSelected) {
                binding.layoutDownload.setInvisible()
            } else {
                binding.layoutDownload.show()
            }

            // The spinner runs for an item that is hidden and not selected; otherwise any running
            // rotation from a click or an earlier bind is cleared.
            if (it.isSelected.not() && it.isHidden) {
                binding.layoutDownload.setInvisible()
                binding.layoutLoading.show()
                binding.loadingView.startAnimation(rotateAnimation)
            } else {
                binding.loadingView.clearAnimation()
                binding.layoutLoading.setGone()
            }
        }
        // Invisible rather than gone, so the tile layout does not shift.
        if (data.isEnabled) {
            binding.selectorLayout.show()
        } else {
            binding.selectorLayout.setInvisible()
        }
        inflatedBinding?.idText?.text = data.id.toString()
    }

    companion object {
        private const val defaultBackgroundColor = Color.TRANSPARENT

        /**
         * Builds a holder with the inflated layout adjusted once, instead of on each bind.
         */
        fun create(parent: ViewGroup): StorePackageViewHolder4 {
            val binding =
                EffectItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            val layoutParams = binding.root.layoutParams
            // Copies the width into the height, so the tile is square when the width is a fixed
            // size.
            layoutParams.height = layoutParams.width
            binding.root.layoutParams = layoutParams
            binding.title.setGone()
            binding.thumbnailLayout.setClippedBackgroundColor(defaultBackgroundColor)
            // Both badges are shifted right by 2 dp, converted to pixels for this context.
            binding.layoutDownload.translationX = 2f.dpToPx(binding.root.context)
            binding.layoutLoading.translationX = 2f.dpToPx(binding.root.context)

            return StorePackageViewHolder4(binding)
        }
    }
}
