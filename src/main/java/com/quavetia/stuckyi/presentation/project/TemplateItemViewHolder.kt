/*
 * Renders one saved-template row and turns its clicks into event streams. bind fills in the
 * thumbnail, title, date and duration, and it shows either a more button or a selection toggle.
 * The click pipeline set up in init flips the current item's selected flag while the toggle is
 * visible, then emits on clickSubject. The more button emits on moreClickSubject. Glide decodes
 * the thumbnail from the first track's file, and ThumbnailLoadListener shows the gradation overlay
 * only once a frame is ready.
 */
package com.quavetia.stuckyi.presentation.project

import android.graphics.Bitmap
import com.quavetia.stuckyi.extension.setInvisible
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.extension.formatTime
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.vh_project.view.*
import unnamed.BaseViewHolder2
import unnamed.ListItemModel
import unnamed.ListViewClickEvent
import unnamed.TimeFormatter
import com.bumptech.glide.request.target.Target
import com.jakewharton.rxbinding3.view.clicks
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.File
import java.util.Locale

class TemplateItemViewHolder(itemView: View) : BaseViewHolder2<ListItemModel.TemplateMetaItem>(itemView) {
    /**
     * This is null until the first bind. A click before then still emits an event but toggles
     * nothing.
     */
    private var currentItem: ListItemModel.TemplateMetaItem? = null
    /**
     * This is a PublishSubject, so subscribers see only clicks made after they subscribe. Each
     * event carries this holder.
     */
    val clickSubject: Subject<ListViewClickEvent> = PublishSubject.create()
    val moreClickSubject: Subject<ListViewClickEvent> = PublishSubject.create()
    /**
     * One listener per holder, reused by every bind of this view.
     */
    private val thumbnailListener = ThumbnailLoadListener(itemView)

    init {
        // The toggle runs before map, so subscribers to clickSubject already see the updated
        // selected flag.
        itemView.clicks()
            .doOnNext {
                // In selection mode a click toggles the item's selection state
                if (itemView.iv_select_on_off.visibility == View.VISIBLE) {
                    // The bound model itself is changed, so the next bind of the same item shows
                    // the new state.
                    currentItem?.let {
                        if (it.selected) {
                            it.selected = false
                            itemView.iv_select_on_off.setImageResource(R.drawable.btn_home_select_off_2)
                        } else {
                            it.selected = true
                            itemView.iv_select_on_off.setImageResource(R.drawable.btn_home_select_on)
                        }
                    }
                }
            }
            .map { ListViewClickEvent(this) }
            .subscribe(clickSubject)

        val ivMore = itemView.iv_more
        ivMore.clicks()
            .map { ListViewClickEvent(this) }
            .subscribe(moreClickSubject)
    }

    override fun bind(
        data: ListItemModel.TemplateMetaItem,
        requestManager: RequestManager,
        selectable: Boolean,
    ) {
        currentItem = data
        val templateMeta = data.templateMeta
        // Cancels any pending load for a recycled view, so an earlier item's thumbnail can't land
        // here. The overlay and error icon are hidden because only the branches below show them
        // again.
        requestManager.clear(itemView.iv_thumbnail)
        itemView.iv_thumbnail_gradation.setGone()
        itemView.iv_error.setGone()
        // With no tracks neither branch runs, so the thumbnail keeps the visibility it had from
        // this view's previous bind.
        val firstTrack = templateMeta.allTrackList.firstOrNull()
        firstTrack?.also {
            // A null or empty path, or a file that no longer exists, shows the error icon instead
            // of loading.
            if (it.selectedPath.isNullOrEmpty() || !File(it.selectedPath ?: "").exists()) {
                itemView.iv_thumbnail.setInvisible()
                itemView.iv_error.show()
            } else {
                itemView.iv_thumbnail.show()
                itemView.iv_error.setGone()
                // frame(1000L) takes microseconds, so Glide decodes the video frame at 1 ms.
                requestManager.asBitmap()
                    .load(it.selectedPath?.let { path -> FileUri.getOrCreate(path).uri })
                    .apply(RequestOptions().frame(1000L))
                    .listener(thumbnailListener)
                    .into(itemView.iv_thumbnail)
            }
        }
        itemView.tv_title.text = templateMeta.templateTitle
        itemView.tv_date.text = TimeFormatter.formatTimestamp(templateMeta.updatedAt, true)
        itemView.tv_duration.text =
            templateMeta.totalDuration.formatTime(Locale.getDefault())
        // The visibility set here also controls the click handler in init, which toggles selection
        // only while iv_select_on_off is visible.
        if (selectable) {
            itemView.iv_more.setGone()
            itemView.iv_select_on_off.show()
            if (data.selected) {
                itemView.iv_select_on_off.setImageResource(R.drawable.btn_home_select_on)
            } else {
                itemView.iv_select_on_off.setImageResource(R.drawable.btn_home_select_off_2)
            }
        } else {
            itemView.iv_more.show()
            itemView.iv_select_on_off.setGone()
        }
    }

    /**
     * onResourceReady, which receives the bitmap, shows the gradation overlay and onLoadFailed hides
     * it. Both return false.
     */
    class ThumbnailLoadListener internal constructor(private val itemView: View) : RequestListener<Bitmap> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            itemView.iv_thumbnail_gradation.setGone()
            // Returning false lets Glide go on with its default failure handling on the target.
            return false
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean,
        ): Boolean {
            itemView.iv_thumbnail_gradation.show()
            // Returning false leaves Glide to set the bitmap on iv_thumbnail as usual.
            return false
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): TemplateItemViewHolder {
            // attachToRoot is false because the list adds the view itself. parent only supplies
            // the layout params.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.vh_project, parent, false)
            return TemplateItemViewHolder(view)
        }
    }
}
