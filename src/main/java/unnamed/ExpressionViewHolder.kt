/*
 * Binds one animation expression item into a RecyclerView row that shows a name, either a
 * thumbnail or a "none" placeholder, and a selection marker. bind picks the row's look and, for
 * real items, calls loadThumbnail. That method loads a local copy when one exists; otherwise it
 * downloads through a target given localThumbnailPath, and the target's callback then shows the
 * image. boundItem and thumbnailItemId tie the two together, so rebinding the same item skips
 * reloading and a download that finishes after the row moved on is not shown. Row clicks leave
 * through clickSubject.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.GifDownloadTarget
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.vh_text_expression.view.*
import java.io.File
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxbinding3.view.clicks

@Suppress("UNNECESSARY_NOT_NULL_ASSERTION", "NestedLambdaShadowedImplicitParameter")
class ExpressionViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Request size for downloads: 72dp in pixels, truncated, times 1.5; at 3x density 216px
     * becomes 324px.
     */
    private var thumbnailWidth = (DisplayUtil.dipToPx(72.0f).toInt() * 1.5).toInt()
    private var thumbnailHeight = (DisplayUtil.dipToPx(72.0f).toInt() * 1.5).toInt()

    /**
     * Set at the end of bind, after loadThumbnail has compared against the previous value; moving
     * it earlier would make every load skip.
     */
    private var boundItem: ExpressionItem.AnimationExpressionItem? = null

    // The item whose thumbnail was last asked for; a late download of another item is not shown.
    private var thumbnailItemId: Long? = null

    /**
     * Fed by the row's click stream in init; each click emits this holder itself.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        itemView.clicks()
            .map { this }
            .subscribe(clickSubject)
    }

    /**
     * Returns early for an already bound expression id; otherwise it clears the old image first so
     * a recycled row never shows another item's picture.
     */
    private fun loadThumbnail(item: ExpressionItem.AnimationExpressionItem, requestManager: RequestManager) {
        // Avoid re-creating the same item's thumbnail
        if (item.expressionId == boundItem?.expressionId) return

        itemView.iv_thumbnail.setImageDrawable(null)
        thumbnailItemId = item.expressionId
        // With an empty thumbnailPath nothing is loaded and the thumbnail stays blank.
        if (item.thumbnailPath.isNotEmpty()) {
            if (File(item.localThumbnailPath).exists()) {
                requestManager.load(item.localThumbnailPath?.let { FileUri.getOrCreate(it).uri })
                    .into(itemView.iv_thumbnail)
            } else if (item.thumbnailPath.contains(".gif")) { // Gif
                // Matches ".gif" anywhere in the path; once the target finishes, the local file is
                // loaded only if thumbnailItemId still names this item, since the holder may have
                // been rebound meanwhile.
                requestManager.asGif()
                    .load(
                        FileUri.getOrCreate(item.thumbnailPath).uri
                    )
                    .into(
                        GifDownloadTarget(thumbnailWidth, thumbnailHeight, item.localThumbnailPath!!) { _, _ ->
                            if (thumbnailItemId == item.expressionId) requestManager.asGif()
                                .load(item.localThumbnailPath?.let { FileUri.getOrCreate(it).uri })
                                .into(itemView.iv_thumbnail)
                        }
                    )
            } else {
                // Other images come back as a bitmap that the callback shows directly, under the
                // same id check.
                requestManager.asBitmap()
                    .load(
                        FileUri.getOrCreate(item.thumbnailPath)
                            .uri
                    )
                    .into(
                        BitmapDownloadTarget(
                            thumbnailWidth,
                            thumbnailHeight,
                            item.localThumbnailPath!!
                        ) { bitmap, _ ->
                            if (thumbnailItemId == item.expressionId) {
                                itemView.iv_thumbnail.setImageDrawable(null)
                                itemView.iv_thumbnail.setImageBitmap(bitmap)
                            }
                        }
                    )

            }
        }
    }

    /**
     * A "none" item skips loadThumbnail and shows the placeholder in place of the thumbnail.
     */
    fun bind(expressionViewItem: ExpressionItem.AnimationExpressionItem, requestManager: RequestManager) = with(itemView) {
        when {
            expressionViewItem.isNone -> {
                tv_name.text = context.getString(R.string.none_btn)
                iv_thumbnail.setGone()
                iv_thumbnail_none.show()
            }
            else -> {
                loadThumbnail(expressionViewItem, requestManager)
                tv_name.text = expressionViewItem.expressionView.name

                iv_thumbnail.show()
                iv_thumbnail_none.setGone()
            }
        }

        // Unselected rows dim the name and placeholder to 0.4 alpha and hide the marker with
        // invisible, which keeps its layout space; the thumbnail alpha is never changed.
        if (expressionViewItem.isSelected) {
            iv_selected.show()
            tv_name.alpha = 1.0f
            iv_thumbnail_none.alpha = 1.0f
        } else {
            iv_selected.setInvisible()
            tv_name.alpha = 0.4f
            iv_thumbnail_none.alpha = 0.4f
        }

        boundItem = expressionViewItem
    }

    companion object {
        /**
         * Inflates without attaching, since RecyclerView adds the row to its parent itself.
         */
        fun from(parent: ViewGroup): ExpressionViewHolder = LayoutInflater.from(parent.context)
            .inflate(R.layout.vh_text_expression, parent, false)
            .let(::ExpressionViewHolder)
    }
}
