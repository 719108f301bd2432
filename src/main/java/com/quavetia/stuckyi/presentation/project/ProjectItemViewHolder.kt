/*
 * Binds one sample project row: a thumbnail, then title, date and duration, and either a more
 * button or a selection toggle. The thumbnail comes from a local path or from a frame of the
 * template's preview video on the CDN. Row clicks and more-button clicks go out through two
 * subjects as ListViewClickEvents that carry this holder. A row click first flips the selected
 * flag on the data last passed to bind, but only while the toggle is visible. bind must run before
 * clicks can change any selection.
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
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.extension.formatDuration
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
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

class ProjectItemViewHolder(
    itemView: View,
) : BaseViewHolder2<ListItemModel.SampleProjectItem>(itemView) {
    /**
     * doOnNext runs before the event is emitted, so subscribers already see the updated selected
     * flag and icon.
     */
    val itemClicks: Subject<ListViewClickEvent> = PublishSubject.create()
    val moreClicks: Subject<ListViewClickEvent> = PublishSubject.create()
    /**
     * Source of the CDN prefix used by getPreviewUrl.
     */
    private val fileStore = ApiPrefs(itemView.context)

    // 선택/해제해야 할 데이터가 무엇인지 저장하기 위해
    // bind 매서드가 호출될 때 data를 멤버변수로 저장해둔다.
    private var boundData: ListItemModel.SampleProjectItem? = null

    init {
        itemView.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .doOnNext {
                val ivSelectOnOff = itemView.findViewById<ImageView>(R.id.iv_select_on_off)
                // The toggle is visible only for rows bound with isLastitem true, so other rows
                // emit clicks without changing selection.
                if (ivSelectOnOff.visibility == View.VISIBLE) {
                    boundData?.let {
                        // The icon is swapped here directly, so the row shows the new state
                        // without being bound again.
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
            }
            .map { ListViewClickEvent(this) }
            .subscribe(itemClicks)

        // More clicks are throttled separately and never touch selection.
        itemView.findViewById<ImageView>(R.id.iv_more)
            .clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .map { ListViewClickEvent(this) }
            .subscribe(moreClicks)
    }

    /**
     * One listener instance is shared by every load this holder starts.
     */
    private val thumbnailListener = ThumbnailGradationListener(itemView)

    class ThumbnailGradationListener(private val itemView: View) : RequestListener<Bitmap> {
        override
fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // The gradation overlay appears only once a bitmap has loaded. Returning false lets
            // Glide still put the bitmap into the target.
            itemView.findViewById<ImageView>(R.id.iv_thumbnail_gradation)
                .show()
            return false
        }

        override
fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap?>?,
            isFirstResource: Boolean
        ): Boolean {
            // On failure the overlay is hidden. Returning false leaves Glide's own failure
            // handling on the target in place.
            itemView.findViewById<ImageView>(R.id.iv_thumbnail_gradation).setGone()
            return false
        }
    }

    companion object {
        /**
         * Time offset given to Glide's frame option when a still is taken from the preview video.
         */
        private const val FRAME_INDEX = 1000L

        /**
         * The view is inflated without being attached to the parent, as RecyclerView expects.
         */
        fun create(parent: ViewGroup) =
            ProjectItemViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.vh_project, parent, false)
            )
    }

    /**
     * Builds prefix + "template/" + id + "/" + previewVideo. Id 42 with "a.mp4" gives prefix +
     * "template/42/a.mp4". A null previewVideo would leave a trailing slash, but bind calls this
     * only for a non-blank value.
     */
    private fun getPreviewUrl(templateView: TemplateView): String {
        val id = templateView.id
        val previewVideo = templateView.previewVideo ?: ""
        return fileStore.templateCdnPrefix().get() + "template/" + id.toString() + "/" + previewVideo
    }

    override
fun bind(
        data: ListItemModel.SampleProjectItem,
        requestManager: RequestManager,
        isLastitem: Boolean
    ) {
        // Kept so the click handler set up in init can change the flag of the row currently shown.
        boundData = data

        data.templateViewItem.run {
            // Order of choice: local thumbnail first, then the preview video unless it is blank or
            // the empty-PNG path, and otherwise the error icon.
            if (thumbnailPath.isNotEmpty()) {
                itemView.findViewById<ImageView>(R.id.iv_thumbnail).show()
                itemView.findViewById<ImageView>(R.id.iv_error).setGone()
                requestManager
                    .asBitmap()
                    .load(FileUri.getOrCreate(thumbnailPath).uri)
                    .listener(thumbnailListener)
                    .into(itemView.findViewById<ImageView>(R.id.iv_thumbnail))
            } else if (!template.previewVideo.isNullOrBlank() &&
                template.previewVideo != StoragePaths.emptyPngPath
            ) {
                itemView.findViewById<ImageView>(R.id.iv_thumbnail).show()
                itemView.findViewById<ImageView>(R.id.iv_error).setGone()
                requestManager
                    .asBitmap()
                    .load(FileUri.getOrCreate(getPreviewUrl(template)).uri)
                    .apply(RequestOptions().frame(FRAME_INDEX))
                    .listener(thumbnailListener)
                    .into(itemView.findViewById<ImageView>(R.id.iv_thumbnail))
            } else {
                // Invisible rather than gone, so the thumbnail keeps its space in the layout.
                itemView.findViewById<ImageView>(R.id.iv_thumbnail).setInvisible()
                itemView.findViewById<ImageView>(R.id.iv_error).show()
            }

            itemView.findViewById<TextView>(R.id.tv_title).text = template.name
            itemView.findViewById<TextView>(R.id.tv_date).text =
                TimeFormatter.formatTimestamp(template.update ?: 0L, true)
            itemView.findViewById<TextView>(R.id.tv_duration).text =
                template.duration?.let {
                    formatDuration(it.toInt(), Locale.getDefault())
                }
                    ?: ""

            // Both branches set both views' visibility, since a recycled holder may carry the
            // other mode's state.
            if (isLastitem) {
                itemView.findViewById<ImageView>(R.id.iv_more).setGone()
                itemView.findViewById<ImageView>(R.id.iv_select_on_off).show()
                if (data.selected) {
                    itemView.findViewById<ImageView>(R.id.iv_select_on_off).setImageResource(R.drawable.btn_home_select_on)
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_select_on_off).setImageResource(R.drawable.btn_home_select_off_2)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.iv_more).show()
                itemView.findViewById<ImageView>(R.id.iv_select_on_off).setGone()
            }
        }
    }
}
