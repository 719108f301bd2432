/*
 * Binds transition entries in a RecyclerView list to a cell with a thumbnail, a name, and
 * download, loading and none overlays. bind fills the cell from an ElementContract. It loads GIF
 * or bitmap thumbnails through Glide, either from a saved file or from a URL whose result is saved
 * to that path, and then records the bound item in currentTransition. The click stream, the attach
 * listeners and the bitmap callback all read currentTransition, so they act on whatever bind
 * stored last. A click on a non-local item marks it selected, shows the spinner and emits the
 * holder through itemSubject.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.GifDownloadTarget
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.dipToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.TransitionResourceType
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.fendezo.vitacn.R
import java.io.File

class TransitionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnAttachStateChangeListener {

    /**
     * Emits this holder on every click, including clicks where the handler below returned early,
     * because return@doOnNext only skips the side effect and map still runs.
     */
    val itemSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * 50dp converted to pixels; used as the download target size for both GIF and bitmap
     * thumbnails.
     */
    private val thumbWidth = 50f.dipToPx().toInt()
    private val thumbHeight = 50f.dipToPx().toInt()
    /**
     * Loaded once per holder and reused for every spinner start, so the one Animation instance is
     * shared by the click handler, bind and reattach.
     */
    private val loadingAnimation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)
    private var item: ElementContract? = null
    /**
     * The item from the last bind, or null when that bind was not a transition sticker; only bind
     * writes it.
     */
    var currentTransition: VersionedItem<Any>? = null
        private set

    init {
        itemView.addOnAttachStateChangeListener(this)
        // On click, start the download of a non-local transition and show the loading state
        itemView.clicks().doOnNext {
            val targetItem = (currentTransition as? TransitionStickerViewItem)?.item
            val resourceType = targetItem?.resourceType ?: return@doOnNext
            if (resourceType == TransitionResourceType.LOCAL) {
                return@doOnNext
            }
            val currentItem = currentTransition ?: return@doOnNext

            // Guards against restarting the spinner on repeated clicks: the first click flips
            // isSelected to true, so later clicks skip this block.
            if (currentItem.isSelected == false) {
                itemView.findViewById<ImageView>(ViewIds.loadingView).show()
                itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(loadingAnimation)
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                currentItem.isSelected = true
            }
        }.map { this }.subscribe(itemSubject)
    }


    /**
     * Shows the GIF at filePath if that file exists; otherwise fetches a GIF from thumbnailUrl
     * into a GifDownloadTarget that saves to filePath and then reloads the view from the saved
     * file. Returns false only when the file is absent and thumbnailUrl is null or empty, meaning
     * nothing was started.
     */
    private fun loadThumbnailFromFile(
            thumbnailUrl: String?,
            filePath: String,
            width: Int,
            height: Int,
            imageView: ImageView,
            glide: RequestManager
    ): Boolean {
        val file = File(filePath)
        if (file.exists()) {
            glide.asGif().load(FileUri.getOrCreate(filePath).uri).into(imageView)
        } else {
            if (thumbnailUrl.isNullOrEmpty()) {
                return false
            }

            val fetchImage = glide.asGif().load(FileUri.getOrCreate(thumbnailUrl).uri)

            val target = GifDownloadTarget(width, height, filePath, ThumbnailReloadCallback(glide, filePath, imageView))

            fetchImage.into(target)
        }

        return true
    }

    /**
     * Same decision as loadThumbnailFromFile, but a missing file is fetched as a Bitmap and
     * written to filePath by BitmapDownloadTarget. An existing file goes through glide.load
     * without asGif.
     */
    private fun loadThumbnailWithSave(
            thumbnailUrl: String?,
            filePath: String,
            width: Int,
            height: Int,
            imageView: ImageView,
            glide: RequestManager
    ): Boolean {

        val file = File(filePath)
        if (file.exists()) {
            glide.load(FileUri.getOrCreate(filePath).uri).into(imageView)
        } else {
            if (thumbnailUrl.isNullOrEmpty()) {
                return false
            }

            val fetchImage = glide.asBitmap().load(FileUri.getOrCreate(thumbnailUrl).uri)

            val target = BitmapDownloadTarget(width, height, filePath, object : (Bitmap, String) -> Unit {
                override fun invoke(bitmap: Bitmap, savePath: String) {
                    // The holder may have been rebound while the download ran, so the bitmap is
                    // applied only if its save path still equals the thumbnailUrl of the item
                    // bound now; otherwise it is dropped.
                    if (savePath == currentTransition?.thumbnailUrl) {
                        imageView.setImageBitmap(bitmap)
                    }
                }
            })
            fetchImage.into(target)
        }
        return true
    }

    /**
     * Dims the none icon to 0.4 alpha for disabled items and always makes the none layout visible.
     */
    private fun setNoneIconAlpha(enable: Boolean, iconView: View, layout: View) {
        if (enable) {
            iconView.alpha = 1f
        } else {
            iconView.alpha = 0.4f
        }

        layout.show()
    }

    /**
     * Sets enabled and visibility state for any item. Thumbnail, download and loading state follow
     * only for a StickerViewItem2 wrapping a TransitionStickerViewItem with a non-null item.
     */
    fun bind(item: ElementContract, requestManager: RequestManager) {
        this.item = item

        if (item.isEnabled) {
            itemView.findViewById<ImageView>(ViewIds.selector_layout).show()
            itemView.findViewById<TextView>(ViewIds.name_tv).setTextColor(selectedTextColor)
        } else {
            itemView.findViewById<ImageView>(ViewIds.selector_layout).setInvisible()
            itemView.findViewById<TextView>(ViewIds.name_tv).setTextColor(unselectedTextColor)
        }

        if (item.isVisible) {
            itemView.show()
        } else {
            // Invisible rather than gone, so the cell keeps its place in the list layout.
            itemView.setInvisible()
        }

        // Other item types return here and clear currentTransition.
        if (item !is StickerViewItem2) {
            currentTransition = null
            return
        }

        val versionedItem = item.data ?: run { currentTransition = null; return }
        val transitionStickerItem = versionedItem as? TransitionStickerViewItem ?: run { currentTransition = null; return }
        val transitionItem = transitionStickerItem.item ?: run { currentTransition = null; return }
        val resourceType = transitionItem.resourceType
        val isLocalItem = resourceType == TransitionResourceType.LOCAL

        // Items are judged the same only by size: equal sizes skip the thumbnail and name reset,
        // and a null currentTransition always counts as different.
        val isTheSame = currentTransition?.let {
            transitionStickerItem.size == it.size
        } ?: false

        if (!isTheSame) {
            // Clears the old drawable first, so a recycled cell shows no stale thumbnail while the
            // new load is pending.
            itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageDrawable(null)
            itemView.findViewById<TextView>(ViewIds.name_tv).text = transitionItem.name
            var shouldHideNoneLayout = false

            val thumbnailUrl = transitionStickerItem.thumbnailUrl
            val mimeType = transitionStickerItem.mimeType
            val url = transitionStickerItem.url
            val filePath = transitionStickerItem.filePath

            // Branch choice: an empty mimeType with a non-GIF filePath takes the bitmap path. A
            // non-empty mimeType with a non-empty url takes the GIF path. Otherwise a filePath
            // ending in StoragePaths.gifSuffix with non-null url takes the GIF path. Example:
            // mimeType null, filePath ending in the suffix, url set fails the first two and takes
            // the third.
            if (mimeType.isNullOrEmpty() && !filePath.endsWith(StoragePaths.gifSuffix)) {
                shouldHideNoneLayout = loadThumbnailWithSave(filePath, thumbnailUrl, thumbWidth, thumbHeight, itemView.findViewById<ImageView>(ViewIds.thumb_iv), requestManager)
            } else if (!mimeType.isNullOrEmpty() && !url.isNullOrEmpty()) {
                shouldHideNoneLayout = loadThumbnailFromFile(mimeType, url, thumbWidth, thumbHeight, itemView.findViewById<ImageView>(ViewIds.thumb_iv), requestManager)
            } else if (filePath.endsWith(StoragePaths.gifSuffix) && url != null) {
                shouldHideNoneLayout = loadThumbnailFromFile(filePath, url, thumbWidth, thumbHeight, itemView.findViewById<ImageView>(ViewIds.thumb_iv), requestManager)
            }

            // A started load means a real thumbnail is coming, so the none placeholder is removed.
            if (shouldHideNoneLayout) {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_none).setGone()
            }

            // Local items with no started load, whose type is not NONE, fall back to their bundled
            // thumbnailResId, if one is set.
            if (isLocalItem && !shouldHideNoneLayout && transitionItem.localType != TransitionTrim.TransitionType.NONE) {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_none).setGone()
                transitionItem.thumbnailResId?.let {
                    requestManager.load(it).into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
                }
            }
        }



        // Overlay state runs on every bind, even when isTheSame skipped the thumbnail, because
        // selection and loading flags can change between binds of the same item.
        if (isLocalItem) {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).setGone()
            itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
            itemView.findViewById<ImageView>(ViewIds.loadingView).setGone()
            if (transitionItem.localType == TransitionTrim.TransitionType.NONE) {
                setNoneIconAlpha(item.isEnabled, itemView.findViewById<ImageView>(ViewIds.iv_none), itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_none))
            } else {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_none).setGone()
            }
        } else {
            // Once selected, the download button stays hidden so the item is not offered for
            // download again.
            if (transitionStickerItem.isSelected) {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
            } else {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).show()
            }

            // isHidden drives the loading state: when set, the spinner is shown and animated, and
            // the download button is hidden; when clear, the spinner is stopped and removed.
            if (transitionStickerItem.isHidden) {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()
                itemView.findViewById<ImageView>(ViewIds.loadingView).show()
                itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(loadingAnimation)
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
            } else {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).setGone()
                itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
                itemView.findViewById<ImageView>(ViewIds.loadingView).setGone()
            }
        }

        // Stored last so the next bind compares against this item and the click, attach and bitmap
        // callbacks see it.
        currentTransition = versionedItem
    }

    /**
     * Animations are cleared on detach, so a still-loading item has its spinner restarted when the
     * cell returns to the window.
     */
    override fun onViewAttachedToWindow(v: View?) {
        val item = currentTransition ?: return
        if (item.isHidden) {
            itemView.findViewById<ImageView>(ViewIds.loadingView).show()
            itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(loadingAnimation)
        }
    }

    override fun onViewDetachedFromWindow(v: View?) {
        currentTransition ?: return
        itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
    }

    companion object Factory {
        /**
         * Both colors are white; the selected one has the higher alpha prefix, so disabled names
         * look dimmer.
         */
        private val selectedTextColor = Color.parseColor("#CCFFFFFF")
        private val unselectedTextColor = Color.parseColor("#66FFFFFF")

        /**
         * Inflates with attachToRoot false because RecyclerView adds the item view to the parent
         * itself.
         */
        fun create(parent: ViewGroup): TransitionViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.vh_transition_sticker, parent, false)
            return TransitionViewHolder(view)
        }
    }
}
