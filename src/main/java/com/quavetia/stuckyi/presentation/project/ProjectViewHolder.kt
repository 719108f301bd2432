/*
 * Binds one project row: thumbnail, title, last update time and total duration, plus either a more
 * icon or a selection toggle. Row taps and more-icon taps each feed a PublishSubject of click
 * events, which callers read through getItemClicks and getMoreClicks. In selection mode a row tap
 * flips the bound item's selected flag and its check icon before the event is sent, so listeners
 * already see the new state. Thumbnails load through the RequestManager passed in, and
 * ThumbnailListener shows or hides the gradient overlay.
 */
package com.quavetia.stuckyi.presentation.project

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.extension.formatTime
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import unnamed.BaseViewHolder2
import unnamed.ListItemModel
import unnamed.ListViewClickEvent
import unnamed.StoragePaths
import unnamed.TimeFormatter
import com.bumptech.glide.request.target.Target
import com.jakewharton.rxbinding3.view.clicks
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class ProjectViewHolder(itemView: View) : BaseViewHolder2<ListItemModel.ProjectItem>(itemView) {
    companion object {
        /**
         * attachToRoot is false, so the inflated row comes back unattached while still taking its
         * layout params from parent.
         */
        fun create(parent: ViewGroup): ProjectViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.vh_project, parent, false)
            return ProjectViewHolder(view)
        }
    }

    /**
     * Set on each bind so the click handler works on the row's current item; null until the first
     * bind.
     */
    private var item: ListItemModel.ProjectItem? = null
    private val thumbnailListener = ThumbnailListener(itemView)

    /**
     * Each subject subscribes to its view clicks once, when the holder is built. throttleFirst
     * passes the first tap and drops any further taps within 100 ms.
     */
    private val itemClicks = PublishSubject.create<ListViewClickEvent>().apply {
        itemView.clicks().throttleFirst(100, TimeUnit.MILLISECONDS).doOnNext {
            val ivSelectOnOff = itemView.findViewById<ImageView>(R.id.iv_select_on_off)

            // Whether the select icon is visible stands for selection mode, which bind sets;
            // outside that mode a tap only emits the event.
            if (ivSelectOnOff.visibility == View.VISIBLE) {
                item?.let {
                    if (it.selected) {
                        it.selected = false
                        itemView.findViewById<ImageView>(R.id.iv_select_on_off)
                            .setImageResource(R.drawable.btn_home_select_off_2)
                    } else {
                        it.selected = true
                        itemView.findViewById<ImageView>(R.id.iv_select_on_off)
                            .setImageResource(R.drawable.btn_home_select_on)
                    }
                }
            }
        }.map {
            ListViewClickEvent(this@ProjectViewHolder)
        }.subscribe(this)
    }
    /**
     * Same pattern for the more icon, with no state change before the event.
     */
    private val moreClicks = PublishSubject.create<ListViewClickEvent>().apply {
        itemView.findViewById<ImageView>(R.id.iv_more).clicks().throttleFirst(100, TimeUnit.MILLISECONDS).map {
            ListViewClickEvent(this@ProjectViewHolder)
        }.subscribe(this)
    }

    override fun bind(data: ListItemModel.ProjectItem, requestManager: RequestManager, showSelection: Boolean) {
        item = data
        data.project.let { project ->
            if (project.thumbnailPath.isNotEmpty()) {
                itemView.findViewById<ImageView>(R.id.iv_thumbnail).show()
                itemView.findViewById<ImageView>(R.id.iv_error).setGone()
                requestManager.asBitmap().load(FileUri.getOrCreate(project.thumbnailPath).uri).listener(thumbnailListener)
                    .into(itemView.findViewById<ImageView>(R.id.iv_thumbnail))
            } else {
                // Clearing cancels any load left from an earlier binding of this reused view, and
                // the overlay stays hidden until a new load succeeds.
                requestManager.clear(itemView.findViewById<ImageView>(R.id.iv_thumbnail))
                itemView.findViewById<ImageView>(R.id.iv_thumbnail_gradation).setGone()
                project.items.firstOrNull()?.let {
                    val file = File(it.path)
                    if (!file.exists() || it.path == StoragePaths.emptyPngPath) {
                        itemView.findViewById<ImageView>(R.id.iv_thumbnail).setInvisible()
                        itemView.findViewById<ImageView>(R.id.iv_error).show()
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_thumbnail).show()
                        itemView.findViewById<ImageView>(R.id.iv_error).setGone()
                        // Glide's frame option takes microseconds, so 1000L asks for the frame 1
                        // ms in, which gives a still image when the file is a video.
                        requestManager.asBitmap().load(FileUri.getOrCreate(it.path).uri).apply(RequestOptions().frame(1000L))
                            .listener(thumbnailListener)
                            .into(itemView.findViewById<ImageView>(R.id.iv_thumbnail))
                    }
                }
            }

            itemView.findViewById<TextView>(R.id.tv_title).text = project.name
            itemView.findViewById<TextView>(R.id.tv_date).text =
                TimeFormatter.formatTimestamp(project.updatedAt, true)

            itemView.findViewById<TextView>(R.id.tv_duration).text = project.totalDuration.formatTime(
                Locale.getDefault()
            )
        }
        // Selection mode swaps the more icon for the toggle and draws it from data.selected, the
        // same flag the click handler flips later.
        if (showSelection) {
            itemView.findViewById<ImageView>(R.id.iv_more).setGone()
            itemView.findViewById<ImageView>(R.id.iv_select_on_off).show()
            if (data.selected) {
                itemView.findViewById<ImageView>(R.id.iv_select_on_off).setImageResource(R.drawable.btn_home_select_on)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_select_on_off)
                    .setImageResource(R.drawable.btn_home_select_off_2)
            }
        } else {
            itemView.findViewById<ImageView>(R.id.iv_more).show()
            itemView.findViewById<ImageView>(R.id.iv_select_on_off).setGone()
        }
    }

    fun getItemClicks(): Subject<ListViewClickEvent> {
        return itemClicks
    }

    fun getMoreClicks(): Subject<ListViewClickEvent> {
        return moreClicks
    }

    /**
     * onResourceReady shows the gradient overlay over a loaded thumbnail and onLoadFailed hides it,
     * so the overlay follows
     * the latest load result for this row.
     */
    class ThumbnailListener(private val itemView: View) : RequestListener<Bitmap> {
        /**
         * Returning false lets Glide still put the bitmap into the target.
         */
        override fun onResourceReady(
            resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            itemView.findViewById<ImageView>(R.id.iv_thumbnail_gradation).show()
            return false
        }

        /**
         * Also false, so the target's own failure handling still runs.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
            itemView.findViewById<ImageView>(R.id.iv_thumbnail_gradation).setGone()
            return false
        }
    }
}
