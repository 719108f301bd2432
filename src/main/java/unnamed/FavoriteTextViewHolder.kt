/*
 * Shows one sticker item in a square grid cell: a thumbnail, a download or loading overlay, a
 * selector and a favorite icon, and turns clicks into two relay streams. bind keeps the first view
 * item of the package selection and picks a thumbnail source in priority order, using a local file
 * when one exists and otherwise downloading through Glide targets. Their callbacks update the
 * image only if the holder still shows the same item. One shared click stream marks the item as
 * downloading before it feeds downloadClicks, and feeds selectClicks only for unselected
 * positions.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.GifDownloadTarget
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay

class FavoriteTextViewHolder(private val binding: EffectItemBinding) : RecyclerView.ViewHolder(binding.root), View.OnAttachStateChangeListener {
    /**
     * A single Animation instance is shared by bind, the click handler and the attach callback, so
     * they all start and clear the same spinner.
     */
    private val loadingAnimation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    val downloadClicks: Relay<RecyclerView.ViewHolder> = PublishRelay.create()

    val selectClicks: Relay<RecyclerView.ViewHolder> = PublishRelay.create()

    /**
     * Until the owner replaces it, every position counts as unselected, so every click reaches
     * both relays.
     */
    var selectionPredicate: (position: Int) -> Boolean = { _ -> false }

    /**
     * Holds the item from the latest bind; the click handler and the Glide callbacks read it to
     * detect that the holder was rebound to a different item.
     */
    private var item: StickerViewItem2? = null

    /**
     * The downloaded state is the data's isSelected flag; a null item counts as not downloaded.
     */
    private fun isDownloaded(): Boolean {
        return item?.data?.isSelected ?: false
    }

    /**
     * The loading state is the data's isHidden flag, which the attach callback checks.
     */
    private fun isLoading(): Boolean {
        return item?.data?.isHidden ?: false
    }

    /**
     * Sets the flag that isDownloaded reads, so later clicks on the same item skip the loading
     * overlay.
     */
    private fun requestDownload(hidden: Boolean) {
        item?.data?.isSelected = true
    }

    fun bind(data: StoreSelectionItem.PackageSelection, requestManager: RequestManager) {
        // An empty viewItems list gives a null item; bind then hides both overlays and the
        // selector.
        val item = data.viewItems.firstOrNull()
        this.item = item

        val glide = requestManager

        // Clears the previous thumbnail so a recycled cell does not show another item's image
        // while the new one loads.
        binding.thumbIv.setImageDrawable(null)
        binding.favoriteIcon.show()
        // The path value is parsed as a colour; an unparsable or missing value falls back to
        // transparent, so "#FF0000" gives red.
        val backgroundColor = item?.data?.path
            ?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.TRANSPARENT
        binding.thumbnailLayout.setClippedBackgroundColor(backgroundColor)

        val url = item?.data?.url
        val animatedUrl = item?.data?.mimeType
        val thumbnailUrl = item?.data?.thumbnailUrl
        val imageUrl = item?.data?.title

        // The first matching case wins: for example, a url whose file is missing and an empty
        // mimeType fall through to thumbnailUrl.
        when {
            !url.isNullOrEmpty() && File(url).exists() ->
                glide.asGif()
                    .load(FileUri.getOrCreate(url).uri)
                    .into(binding.thumbIv)
            // The GIF is downloaded to url, and the callback reloads it from disk only if the
            // holder's current item still has that same url.
            !animatedUrl.isNullOrEmpty() ->
                glide.asGif()
                    .load(FileUri.getOrCreate(animatedUrl).uri)
                    .into(GifDownloadTarget(FavoriteEffectViewHolder.thumbnailWidth, FavoriteEffectViewHolder.thumbnailHeight, url ?: "") { _, _ ->
                        if (this@FavoriteTextViewHolder.item?.data?.url == url) glide.asGif()
                            .load(item?.data?.url?.let { FileUri.getOrCreate(it).uri })
                            .into(binding.thumbIv)
                    })
            !thumbnailUrl.isNullOrEmpty() && File(thumbnailUrl).exists() ->
                glide.load(FileUri.getOrCreate(thumbnailUrl).uri)
                    .into(binding.thumbIv)
            // The bitmap comes from the title field and is saved under thumbnailUrl; it is shown
            // only if the saved path still matches the current item's thumbnailUrl.
            !imageUrl.isNullOrEmpty() ->
                glide.asBitmap()
                    .load(FileUri.getOrCreate(imageUrl).uri)
                    .into(BitmapDownloadTarget(FavoriteEffectViewHolder.thumbnailWidth, FavoriteEffectViewHolder.thumbnailHeight, thumbnailUrl ?: "") { bitmap, savePath ->
                        if (savePath == this@FavoriteTextViewHolder.item?.data?.thumbnailUrl) {
                            binding.thumbIv.setImageDrawable(null)
                            binding.thumbIv.setImageBitmap(bitmap)
                        }
                    })
        }

        // Overlay rules: selected hides the download badge; not selected and hidden shows the
        // spinner instead; otherwise the badge shows and the spinner is gone.
        item?.data?.let {
            if (it.isSelected) {
                binding.layoutDownload.setInvisible()
            } else {
                binding.layoutDownload.show()
            }

            if (!it.isSelected && it.isHidden) {
                binding.layoutDownload.setInvisible()
                binding.layoutLoading.show()
                binding.loadingView.startAnimation(loadingAnimation)
            } else {
                binding.loadingView.clearAnimation()
                binding.layoutLoading.setGone()
            }
        } ?: run {
            // With no data there is nothing to download, so both overlays are hidden.
            binding.layoutDownload.setInvisible()
            binding.layoutLoading.setGone()
        }

        // A null item or an isEnabled that is false leaves the selector invisible but still taking
        // up space.
        if (item?.isEnabled == true) {
            binding.selectorLayout.show()
        } else {
            binding.selectorLayout.setInvisible()
        }

        // This check overrides the show() call at the start of bind.
        if (item?.isFavorite == true) {
            binding.favoriteIcon.show()
        } else {
            binding.favoriteIcon.setGone()
        }
    }

    init {
        // One click listener serves both streams below.
        val itemClicks = itemView.clicks().share()
        // Every click reaches downloadClicks, but the loading overlay and the download flag change
        // only for an item that is not yet downloaded at an unselected position.
        itemClicks
            .doOnNext {
                if (!isDownloaded() && !selectionPredicate.invoke(layoutPosition)) {
                    binding.loadingView.startAnimation(loadingAnimation)
                    binding.layoutLoading.show()
                    binding.layoutDownload.setInvisible()
                    requestDownload(true)
                }
            }
            .map { this }
            .subscribe(downloadClicks)

        // This subscriber is attached second, so for a given click the download side effects and
        // the downloadClicks emission come first.
        itemClicks
            .filter { !selectionPredicate.invoke(layoutPosition) }
            .map { this }
            .subscribe(selectClicks)
    }

    /**
     * Detaching clears the spinner, so it is restarted here if the item is still loading.
     */
    override fun onViewAttachedToWindow(v: View?) {
        if (isLoading()) {
            binding.loadingView.startAnimation(loadingAnimation)
        }
    }

    override fun onViewDetachedFromWindow(v: View?) {
        binding.loadingView.clearAnimation()
    }

    companion object Creator {
        fun create(parent: ViewGroup): FavoriteTextViewHolder {
            return FavoriteTextViewHolder(
                EffectItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ).apply {
                    // Keep the item square.
                    val layoutParams = root.layoutParams
                    // Height takes the width value from the inflated layout params, so the cell is
                    // square only when that width is a concrete pixel size.
                    layoutParams.height = layoutParams.width
                    root.layoutParams = layoutParams
                    title.setGone()
                    // Starts transparent; bind then sets the colour from the item's path.
                    thumbnailLayout.setClippedBackgroundColor(Color.TRANSPARENT)
                })
        }
    }
}
