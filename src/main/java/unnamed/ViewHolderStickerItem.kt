/*
 * Binds one sticker entry of a RecyclerView list to its inflated row view and publishes the row's
 * taps as Rx streams. bind uses the entry's type and flags to pick a thumbnail helper. It then
 * sets the download, loading, group-count, favourite, selector and visibility layers in a fixed
 * order, and later steps override earlier ones. The holder remembers the last bound data, so it
 * can skip reloading a thumbnail whose key has not changed. It also remembers the current entry,
 * so asynchronous image callbacks can drop results for an entry it no longer shows. create
 * inflates the layout whose view ids every lookup here expects.
 */
package unnamed

import com.bumptech.glide.load.engine.DiskCacheStrategy
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.GifDownloadTarget
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File
import com.bumptech.glide.request.RequestOptions

class ViewHolderStickerItem(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The entry most recently passed to bind. Download callbacks compare their delivered path
     * against it, so a recycled holder ignores results for the entry it showed before.
     */
    private var item: ElementContract? = null

    /**
     * Data of the last StickerViewItem2 bound with non-null data. bind reloads the thumbnail only
     * when this is null or its key differs, so rebinding the same key keeps the current image. It
     * is not reset when another kind of entry, or one with null data, is bound.
     */
    private var previousItem: VersionedItem<*>? = null

    /**
     * Target size for downloaded thumbnails: 40 dp converted to pixels, so 80 px at a density of
     * 2.0. The first bitmap request in bindGroupThumb uses half of it.
     */
    private val thumbWidth = DisplayUtil.dipToPx(40F).toInt()

    private val thumbHeight = DisplayUtil.dipToPx(40F).toInt()

    /**
     * Loaded once per holder and reused each time the spinner on the loading view is started.
     */
    private val loadingAnimation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    /**
     * Each of the three subjects emits this holder itself and is fed by the subscriptions in init.
     */
    val longClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    val itemClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    val deleteClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * Only StickerViewItem2 entries get thumbnail, download, loading, group-count and favourite
     * state. Every entry gets the selector and visibility steps at the end. Because rows are
     * recycled, each branch shows or hides every layer it controls instead of relying on layout
     * defaults.
     */
    fun bind(item: ElementContract, requestManager: RequestManager) {
        this.item = item
        if (item is StickerViewItem2) {
            item.data?.let {
                // Pinned status exists only on StickerViewItem data, and any other data type
                // counts as unpinned. An entry is splitable, and may show the download layer, only
                // when it is neither pinned nor a group with children.
                val isPinned = (it as? StickerViewItem)?.isPinned ?: false
                val isSplitable = !(isPinned || item.hasChildren)
                var willBind = false
                // willBind becomes true on the first bind of this holder or when the key differs
                // from the last one. For example, key A then key B reloads, but key A then A again
                // does not.
                previousItem?.let { versionedItem ->
                    if (versionedItem.key != it.key) {
                        willBind = true
                    }
                } ?: run { willBind = true }
                // When the key is unchanged, only StickerButtonItem buttons are redrawn, because
                // their colour, alpha and icon come from the item rather than a loaded image.
                if (willBind) {
                    // Hidden first so a holder recycled from a button entry does not keep its
                    // button overlay; bindButtonItem shows it again.
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.button_layout).setGone()
                    // The delete control is shown only for pinned StickerViewItem data, and every
                    // other branch hides it.
                    when (it) {
                        is StickerV2Item -> {
                            bindColorThumb(requestManager, it)
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.deleteLayout).setGone()
                        }

                        is StickerButtonItem -> {
                            bindButtonItem(requestManager, it, item.getTitle())
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.deleteLayout).setGone()
                        }

                        is StickerViewItem -> {
                            if (it.isPinned) {
                                bindImageThumb(requestManager, it)
                                itemView.findViewById<RoundedConstraintLayout>(ViewIds.deleteLayout).show()
                            } else if (item.hasChildren) {
                                bindTextPlaceholder(requestManager, item)
                                itemView.findViewById<RoundedConstraintLayout>(ViewIds.deleteLayout).setGone()
                            } else {
                                bindGroupThumb(requestManager, item)
                                itemView.findViewById<RoundedConstraintLayout>(ViewIds.deleteLayout).setGone()
                            }
                        }

                        else -> {
                            bindGroupThumb(requestManager, item)
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.deleteLayout).setGone()
                        }
                    }
                } else {
                    when (it) {
                        is StickerButtonItem -> {
                            bindButtonItem(requestManager, it, item.getTitle())
                            itemView.findViewById<RoundedConstraintLayout>(ViewIds.deleteLayout).setGone()
                        }
                    }
                }
                // Stored after the branch so the next bind compares against this data.
                previousItem = it
                if (it.isSelected || !isSplitable) {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                } else {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).show()
                }

                // Hidden data shows the loading overlay, which also blocks item clicks through the
                // filter in init. The spinner is started only when no animation is attached or the
                // attached one has ended, so repeated binds during loading do not restart its
                // rotation.
                if (it.isHidden) {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.loadingLayout).show()
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                    if (itemView.findViewById<ImageView>(ViewIds.loadingView).animation == null || itemView.findViewById<ImageView>(ViewIds.loadingView).animation.hasEnded()) {
                        itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(loadingAnimation)
                    }
                } else {
                    // Stops the spinner when a recycled holder moves to data that is not loading.
                    itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.loadingLayout).setGone()
                }
            }
            // Runs after the data block and overrides it: a group hides the download and loading
            // layers and shows its child count. For example, three children show "+3".
            if (item.hasChildren) {
                itemView.findViewById<TextView>(ViewIds.groupItemCountText).text = "+${item.children!!.size}"
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.groupItemCountLayout).show()
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setGone()
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.loadingLayout).setGone()
            } else {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.groupItemCountLayout).setGone()
            }
            // Either favourite flag shows the icon; it is hidden only when both are false.
            if (item.isFavoriteWithChildren) {
                itemView.findViewById<ImageView>(ViewIds.favorite_icon).show()
            } else if (item.isPermanentFavorite) {
                itemView.findViewById<ImageView>(ViewIds.favorite_icon).show()
            } else {
                itemView.findViewById<ImageView>(ViewIds.favorite_icon).setGone()
            }
        }
        // These two steps apply to every ElementContract, not only sticker entries.
        if (item.isEnabled) {
            itemView.findViewById<ImageView>(ViewIds.selector_layout).show()
        } else {
            itemView.findViewById<ImageView>(ViewIds.selector_layout).setInvisible()
        }
        if (item.isVisible) {
            itemView.show()
        } else {
            itemView.setInvisible()
        }
    }

    /**
     * Colour swatch entries: path holds a colour string parsed for the background, and iconRes is
     * drawn centred inside it. Color.parseColor throws IllegalArgumentException for a string it
     * cannot parse.
     */
    private fun bindColorThumb(requestManager: RequestManager, colorItem: StickerV2Item) {
        val placeholderDrawable = colorItem.iconRes

        itemView.findViewById<ImageView>(ViewIds.thumb_iv).scaleType = ImageView.ScaleType.CENTER_INSIDE

        itemView.findViewById<RoundedConstraintLayout>(ViewIds.thumb_background).setClippedBackgroundColor(Color.parseColor(colorItem.path))

        requestManager.load(placeholderDrawable).into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
    }

    /**
     * The image comes from the file named by title and is loaded with dontAnimateOptions, so it
     * appears without a fade and skips the disk cache.
     */
    private fun bindImageThumb(requestManager: RequestManager, stickerItem: StickerViewItem) {
        itemView.findViewById<ImageView>(ViewIds.thumb_iv).scaleType = ImageView.ScaleType.CENTER_CROP

        itemView.findViewById<RoundedConstraintLayout>(ViewIds.thumb_background).setClippedBackgroundColor(Color.parseColor(stickerItem.path))

        requestManager.load(FileUri.getOrCreate(stickerItem.title).uri)
            .apply(dontAnimateOptions)
            .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
    }

    /**
     * path is the entry title, used as a file path. GIF files are fully disk-cached while other
     * files skip the disk cache, and FileSignature(path) is passed as the Glide signature, which
     * becomes part of the cache key. A null path clears the thumbnail so a recycled image does not
     * remain.
     */
    private fun bindButtonItem(requestManager: RequestManager, buttonItem: StickerButtonItem, path: String?) {
        itemView.findViewById<ImageView>(ViewIds.thumb_iv).scaleType = ImageView.ScaleType.CENTER_CROP
        if (path != null) {
            val scaleType = if (path.isGifPath()) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE
            requestManager.load(FileUri.getOrCreate(path).uri)
                .signature(FileSignature(path))
                .diskCacheStrategy(scaleType)
                .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
        } else {
            itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageDrawable(null)
        }
        // The overlay takes its colour and alpha from the entry, and button_iv gets the same
        // colour behind its icon.
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.button_layout).show()
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.button_layout).setClippedBackgroundColor(Color.parseColor(buttonItem.path))

        itemView.findViewById<RoundedConstraintLayout>(ViewIds.button_layout).alpha = buttonItem.alpha

        itemView.findViewById<ImageView>(ViewIds.button_iv).scaleType = ImageView.ScaleType.CENTER_INSIDE

        itemView.findViewById<ImageView>(ViewIds.button_iv).setImageResource(buttonItem.drawableRes)

        itemView.findViewById<ImageView>(ViewIds.button_iv).setBackgroundColor(Color.parseColor(buttonItem.path))
    }

    /**
     * The placeholder is set before the load starts. With no title, it is set again and no request
     * is made.
     */
    private fun bindTextPlaceholder(requestManager: RequestManager, item: StickerViewItem2) {
        itemView.findViewById<ImageView>(ViewIds.thumb_iv).scaleType = ImageView.ScaleType.CENTER_CROP
        itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageResource(R.drawable.text_placeholder)

        item.getTitle()?.let { path ->
            val scaleType = if (path.isGifPath()) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE
            requestManager.load(FileUri.getOrCreate(path).uri)
                .signature(FileSignature(path))
                .diskCacheStrategy(scaleType)
                .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
        } ?: run {
            itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageResource(R.drawable.text_placeholder)
        }
    }

    /**
     * Sources are tried in this order. First, when mimeType is present and the file at url exists,
     * that file is loaded as a GIF. Second, when mimeType is present and url is non-null, a
     * download request is made. Third comes an existing thumbnail file, and last a bitmap for a
     * non-empty title. If none applies, the text placeholder set first stays.
     */
    private fun bindGroupThumb(requestManager: RequestManager, item: StickerViewItem2) {
        itemView.findViewById<ImageView>(ViewIds.thumb_iv).scaleType = ImageView.ScaleType.FIT_CENTER
        itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageResource(R.drawable.text_placeholder)
        val data = item.data!!
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.thumb_background).setClippedBackgroundColor(Color.parseColor(data.path))

        val url: String? = item.data!!.url
        if (!item.data!!.mimeType.isNullOrEmpty() && url != null && File(url).exists()) {
            requestManager.asGif().load(
                item.data!!.url?.let { FileUri.getOrCreate(it).uri }
            ).into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
        } else if (item.data!!.mimeType != null && !item.data!!.mimeType.isNullOrEmpty() && url != null) {
            // The GIF target gets url and the 40 dp size. Its callback loads the delivered path as
            // a GIF only while it still equals the bound entry's url, because the holder may have
            // been rebound before the download finishes.
            requestManager.asGif().load(item.data!!.mimeType?.let {
                FileUri.getOrCreate(
                    it)
            }?.uri)
                .into(
                    GifDownloadTarget(
                        thumbWidth,
                        thumbHeight,
                        item.data!!.url!!,
                        { _, path ->
                            if (path == (this@ViewHolderStickerItem.item as? StickerViewItem2)?.data?.url) {
                                // The image is applied only when the delivered path matches the
                                // URL of the item currently bound to this holder.
                                requestManager.asGif().load(FileUri.getOrCreate(path).uri).into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
                            }
                        }
                    )
                )

            // A half-size bitmap request for title starts alongside, with thumbnailUrl as the
            // target path and a callback that ignores the result.
            requestManager.asBitmap().load(FileUri.getOrCreate(item.data!!.title).uri)
                .into(
                    BitmapDownloadTarget(
                        thumbWidth / 2,
                        thumbHeight / 2,
                        item.data!!.thumbnailUrl,
                        { _, _ ->

                        })
                )
        } else if (File(item.data!!.thumbnailUrl).exists()) {
            // An existing thumbnail file is shown directly, with no fade and no disk caching.
            requestManager.load(FileUri.getOrCreate(item.data!!.thumbnailUrl).uri)
                .apply(dontAnimateOptions)
                .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
        } else if (item.data!!.title.isNotEmpty()) {
            // Full-size bitmap request for title, with thumbnailUrl as the target path. Its
            // callback clears the view before setting the delivered bitmap.
            requestManager.asBitmap().load(FileUri.getOrCreate(item.data!!.title).uri)
                .into(
                    BitmapDownloadTarget(
                        thumbWidth,
                        thumbHeight,
                        item.data!!.thumbnailUrl,
                        { bitmap, path ->
                            if (path == (this@ViewHolderStickerItem.item as? StickerViewItem2)?.data?.thumbnailUrl) {
                                // Applies the bitmap only when the delivered path matches the
                                // thumbnailUrl of the item currently bound to this holder.
                                itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageDrawable(null)
                                itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageBitmap(bitmap)
                            }
                        })
                )
        }
    }

    companion object {
        /**
         * Shared by every holder: no disk cache and no transition animation.
         */
        private val dontAnimateOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .dontAnimate() as RequestOptions

        /**
         * Inflates vh_sticker_item without attaching it, because RecyclerView adds rows to the
         * parent itself.
         */
        fun create(parent: ViewGroup): ViewHolderStickerItem {
            return ViewHolderStickerItem(
                LayoutInflater.from(parent.context).inflate(R.layout.vh_sticker_item, parent, false)
            )
        }
    }

    /**
     * Each view event is mapped to this holder and pushed into the matching subject. Delete clicks
     * and long clicks are forwarded even while the loading overlay is shown.
     */
    init {
        // Item clicks are ignored while the loading overlay is shown
        itemView.clicks().filter { itemView.findViewById<RoundedConstraintLayout>(ViewIds.loadingLayout).visibility != View.VISIBLE }.map { this }.subscribe(itemClicks)
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.deleteLayout).clicks().map { this }.subscribe(deleteClicks)
        itemView.longClicks().map { this }.subscribe(longClicks)
    }
}
