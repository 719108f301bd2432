/*
 * A RecyclerView view holder that shows a text element's thumbnail along with download, loading,
 * favorite and selector overlays. It exposes click and long-click streams as subjects that emit
 * the holder itself. bind records the item, loads the thumbnail through loadThumbnail and sets
 * each overlay's visibility. boundMedia is shared by bind, loadThumbnail and the attach listener:
 * it skips reloading identical media and decides whether the spinner restarts when the view is
 * reattached. Two factories build a normal or a large variant that differ in layout and in
 * download target size.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks
import com.bumptech.glide.request.RequestOptions
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.GifDownloadTarget
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.text.SystemTextThumbnailView
import com.fendezo.vitacn.R
import java.io.File
import java.util.concurrent.TimeUnit
import com.bumptech.glide.load.engine.DiskCacheStrategy

class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnAttachStateChangeListener {
    /**
     * Emits at most one click per 200 ms window, taking the first.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Long clicks pass through with no throttle or filter.
     */
    val touchSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    private var item: ElementContract? = null
    /**
     * Compared by equality in loadThumbnail, and read by the attach and detach callbacks.
     */
    private var boundMedia: VersionedItem<Any>? = null
    /**
     * Converts 72dp to whole pixels and then scales by 1.5. At density 2.0 this gives 144 px, then
     * 216; createLarge overwrites both sizes.
     */
    var thumbWidth = (DisplayUtil.dipToPx(72f).toInt() * 1.5).toInt()
    var thumbHeight = (DisplayUtil.dipToPx(72f).toInt() * 1.5).toInt()
    /**
     * One Animation instance is reused each time the spinner starts.
     */
    private val loadingAnimation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    init {
        // Registering here lets the spinner stop on detach and restart on attach without any
        // adapter calls.
        itemView.addOnAttachStateChangeListener(this)
        // Clicks are ignored while the loading overlay is shown
        itemView.clicks()
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .filter {
                    // Visibility is read when the click happens, not when the item was bound.
                    !itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).isVisible
                }
                .map { this }
                .subscribe(clickSubject)

        itemView.longClicks()
                .map { this }
                .subscribe(touchSubject)
    }

    // Returns true when the element is drawn by the system text view instead of a thumbnail
    private fun bindSystemText(element: ElementContract): Boolean {
        // A protected id makes the system text view replace the thumbnail image.
        return if (StoragePaths.isProtectedId(element.id)) {
            itemView.findViewById<SystemTextThumbnailView>(ViewIds.system_text_view).bindFont(element.id)
            itemView.findViewById<SystemTextThumbnailView>(ViewIds.system_text_view).show()
            itemView.findViewById<ImageView>(ViewIds.thumb_iv).setGone()
            true
        } else {
            itemView.findViewById<SystemTextThumbnailView>(ViewIds.system_text_view).setGone()
            itemView.findViewById<ImageView>(ViewIds.thumb_iv).show()
            false
        }
    }

    /**
     * bind passes the item's own data as media, so media.url and viewItem.data.url are the same
     * value.
     */
    private fun loadThumbnail(media: VersionedItem<Any>, viewItem: StickerViewItem2, itemView: View, requestManager: RequestManager) {
        // Nothing to reload when the same media is already bound
        if (media == boundMedia) {
            return
        }
        // Clears any image a recycled holder may still show before a new load starts.
        itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageResource(R.drawable.text_placeholder)
        if (bindSystemText(viewItem)) {
            return
        }

        // A null or empty mimeType takes the still-image path; any other value takes the GIF path.
        if (viewItem.data!!.mimeType.isNullOrEmpty()) {
            // thumbnailUrl is treated as a local file path. When that file exists, it loads
            // directly with REQUEST_OPTIONS.
            if (File(viewItem.data!!.thumbnailUrl).exists()) {
                requestManager.load(FileUri.getOrCreate(viewItem.data!!.thumbnailUrl).uri)
                        .apply(REQUEST_OPTIONS)
                        .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
            } else if (media.title.isNotEmpty()) {
                itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageResource(R.drawable.text_placeholder)
                // Otherwise media.title is used as the source, decoded at thumbWidth by
                // thumbHeight, and thumbnailUrl is handed to the target. If title is empty, the
                // placeholder stays.
                requestManager.asBitmap()
                        .load(FileUri.getOrCreate(media.title).uri)
                        .into(BitmapDownloadTarget(thumbWidth, thumbHeight, viewItem.data!!.thumbnailUrl) { bitmap, _ ->
                            itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageDrawable(null)
                            itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageBitmap(bitmap)
                        })
            }
        } else {
            // When the file at data.url exists, the GIF loads from media.url.
            if (File(viewItem.data!!.url ?: "").exists()) {
                requestManager.asGif()
                        .load(media.url?.let { FileUri.getOrCreate(it).uri })
                        .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
            } else if (viewItem.data!!.mimeType?.isEmpty() != false) {
                return
            } else {
                itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageResource(R.drawable.text_placeholder)
                // mimeType is used as the GIF source. data.url must be non-null here, or !!
                // throws. The completion callback reloads the GIF from media.url into thumb_iv.
                requestManager.asGif()
                        .load(viewItem.data!!.mimeType?.let { FileUri.getOrCreate(it).uri })
                        .into(
                                GifDownloadTarget(
                                        thumbWidth,
                                        thumbHeight,
                                        viewItem.data!!.url!!
                                ) { _, _ ->
                                    requestManager.asGif()
                                            .load(media.url?.let { FileUri.getOrCreate(it).uri })
                                            .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
                                }
                        )
            }

        }
    }

    fun bind(item: ElementContract, requestManager: RequestManager) {
        this.item = item
        // Reset first, so a recycled holder shows the icon only for a favorite StickerViewItem2.
        itemView.findViewById<ImageView>(ViewIds.favorite_icon).setGone()
        (item as? StickerViewItem2)?.apply {
            data?.run {
                loadThumbnail(this, this@apply, itemView, requestManager)
                // Invisible rather than gone, so the download layout keeps its space.
                if (isSelected) {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                } else {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).show()
                }

                if (isHidden) {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()
                    itemView.findViewById<ImageView>(ViewIds.loadingView).show()
                    // Starts the spinner only when none is set or the last one ended, so a rebind
                    // does not restart a running rotation.
                    if (itemView.findViewById<ImageView>(ViewIds.loadingView).animation == null ||
                            itemView.findViewById<ImageView>(ViewIds.loadingView).animation.hasEnded()
                    ) {
                        itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(loadingAnimation)
                    }
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                } else {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).setGone()
                    itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
                    itemView.findViewById<ImageView>(ViewIds.loadingView).setGone()
                }

                // Recorded only after loadThumbnail, so the check there compares against the
                // previously bound media, not this one.
                boundMedia = this
            }
            // Read from the item, not from data, so a favorite with null data still shows the
            // icon.
            if (isFavorite) {
                itemView.findViewById<ImageView>(ViewIds.favorite_icon).show()
            }
        }
        if (item.isEnabled) {
            itemView.findViewById<ImageView>(ViewIds.selector_layout).show()
        } else {
            itemView.findViewById<ImageView>(ViewIds.selector_layout).setInvisible()
        }
        // Invisible keeps the cell's space in the list.
        if (item.isVisible) {
            itemView.show()
        } else {
            itemView.setInvisible()
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        // Does nothing until some media has been bound.
        boundMedia?.let {
            itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
        }
    }

    override fun onViewAttachedToWindow(view: View) {
        boundMedia?.let {
            // Uses isHidden as it was at the last bind.
            if (it.isHidden) itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(loadingAnimation)
        }
    }

    companion object {
        fun create(parent: ViewGroup) =
                TextViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.vh_text, parent, false)
                )

        fun createLarge(parent: ViewGroup) = TextViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.vh_text_large, parent, false)
        ).apply {
            // Set right after construction, before any bind uses them. At density 2.0 these give
            // 336 by 100 px.
            thumbWidth = DisplayUtil.dipToPx(168f).toInt()
            thumbHeight = DisplayUtil.dipToPx(50f).toInt()
        }

        /**
         * Used only when loading a local thumbnail file: it skips the disk cache and disables
         * Glide's transition animation.
         */
        private val REQUEST_OPTIONS = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
    }
}
