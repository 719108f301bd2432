/*
 * Shows one text-style item in a RecyclerView row: either a font drawn by SystemTextThumbnailView
 * or an image thumbnail, plus download, loading, selection and favourite overlays. Clicks go out
 * through subject, after a not-yet-downloaded item has been marked applied and the spinner
 * started. bind stores the item in thumbnailItem first and in currentItem last, so bindThumbnail
 * still sees the previously bound item. A thumbnail comes from a local file when one exists;
 * otherwise it is downloaded to the local path by a GIF or bitmap target, and the callback drops
 * the result if the holder was rebound.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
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

class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object ViewHolderFactory {
        /**
         * attachToRoot is false because RecyclerView attaches the row view itself.
         */
        fun createViewHolder(parent: ViewGroup): ThumbnailViewHolder =
            ThumbnailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vh_text_font, parent, false))
    }

    /**
     * Emits this holder for each accepted click; as a PublishSubject it gives subscribers only
     * clicks made after they subscribe.
     */
    val subject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Holds the item from the previous bind until the end of bind, so bindThumbnail can detect a
     * rebind of the same item.
     */
    private var currentItem: ExpressionItem? = null
    /**
     * Set at the start of bind; download callbacks compare against it to ignore results meant for
     * an earlier item.
     */
    var thumbnailItem: ExpressionItem? = null
    /**
     * 72dp converted to pixels, truncated, then scaled by 1.5; at density 2 that is 144 px, giving
     * 216.
     */
    private val thumbWidth = (DisplayUtil.dipToPx(72f).toInt() * 1.5).toInt()
    private val thumbHeight = (DisplayUtil.dipToPx(72f).toInt() * 1.5).toInt()
    private val loadingAnimation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    init {
        // Clicks are ignored while the loading overlay is visible
        itemView.clicks()
            .filter { itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).visibility != View.VISIBLE }
            .doOnNext {
                // This mutates the item itself, so a later bind of it shows the loading overlay
                // again; downloaded or already applied items pass through unchanged.
                currentItem?.let {
                    if (!it.isApplied && !it.isDownloaded) {
                        it.isApplied = true
                        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()
                        itemView.findViewById<ImageView>(ViewIds.loadingView).show()
                        itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(loadingAnimation)
                        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                    }
                }
            }
            .map { this@ThumbnailViewHolder }
            .subscribe(subject)
    }

    fun bind(item: ExpressionItem.TextExpressionItem, requestManager: RequestManager) {
        thumbnailItem = item
        // The text view is made invisible rather than gone, so it keeps its layout space while the
        // thumbnail is shown.
        if (item.isItalic) {
            itemView.findViewById<SystemTextThumbnailView>(ViewIds.system_text_view).bindFont(item.expressionId, item.fontFamily, item.text)
            itemView.findViewById<SystemTextThumbnailView>(ViewIds.system_text_view).show()
            itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).setGone()
        } else {
            itemView.findViewById<SystemTextThumbnailView>(ViewIds.system_text_view).setInvisible()
            itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).show()
            bindThumbnail(item, requestManager)
        }

        if (item.isDownloaded) {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setGone()
        } else {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).show()
        }

        // This block runs after the download block, so an applied item ends with layout_download
        // invisible even when not downloaded.
        if (item.isApplied) {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).show()
            itemView.findViewById<ImageView>(ViewIds.loadingView).show()
            itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(loadingAnimation)
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
        } else {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).setGone()
            itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
            itemView.findViewById<ImageView>(ViewIds.loadingView).setGone()
        }

        if (item.isSelected) {
            itemView.findViewById<ImageView>(ViewIds.iv_select).show()
        } else {
            itemView.findViewById<ImageView>(ViewIds.iv_select).setGone()
        }

        if (item.isBold) {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_favorite).show()
        } else {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_favorite).setGone()
        }

        // Assigned last because bindThumbnail above must compare against the previous item.
        currentItem = item
    }

    private fun bindThumbnail(item: ExpressionItem.TextExpressionItem, requestManager: RequestManager) {
        // Rebinding the same expressionId keeps the current image and starts no new load.
        if (currentItem != null && currentItem?.expressionId == item.expressionId) {
            return
        }

        // Clears any image left from a recycled item before the new load.
        itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).setImageDrawable(null)
        // With an empty thumbnailPath, or a null localThumbnailPath, the image stays blank.
        if (item.thumbnailPath.isNotEmpty()) {
            // A cached local file is loaded directly, with no download.
            if (item.localThumbnailPath != null && File(item.localThumbnailPath!!).exists()) {
                requestManager.load(FileUri.getOrCreate(item.localThumbnailPath!!).uri).into(itemView.findViewById<ImageView>(ViewIds.iv_thumbnail))
            } else if (item.localThumbnailPath != null) {
                // A path containing the GIF suffix is fetched as an animated GIF; any other path
                // is fetched as a bitmap.
                if (item.thumbnailPath.contains(StoragePaths.gifSuffix)) {
                    requestManager
                        .asGif()
                        .load(FileUri.getOrCreate(item.thumbnailPath).uri)
                        .into(GifDownloadTarget(
                                thumbWidth,
                                thumbHeight,
                                item.localThumbnailPath!!,
                                ThumbnailLoader(requestManager, item, this@ThumbnailViewHolder)
                        ))
                } else {
                    requestManager
                        .asBitmap()
                        .load(FileUri.getOrCreate(item.thumbnailPath).uri)
                        .into(BitmapDownloadTarget(
                            thumbWidth,
                            thumbHeight,
                            item.localThumbnailPath!!,
                            object : (Bitmap, String) -> Unit {
                                override fun invoke(bitmap: Bitmap, path: String) {
                                    // Same staleness check as ThumbnailLoader: a holder rebound
                                    // during the download ignores the bitmap.
                                    if (thumbnailItem?.expressionId != item.expressionId) {
                                        return
                                    }
                                    itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).setImageDrawable(null)
                                    itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).setImageBitmap(bitmap)
                                }
                            }
                        ))
                }
            }
        }
    }
}
