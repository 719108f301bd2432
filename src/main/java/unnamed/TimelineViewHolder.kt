/*
 * Shows one video-frame thumbnail in a RecyclerView timeline and reports taps on its item view.
 * bind reloads only when the item's presentation time differs from the last one bound. When it
 * does, bind resizes the image width, cancels the earlier Glide request and loads the frame at
 * that time as a bitmap. When the bitmap arrives, it is shown through a uniform scale matrix from
 * the item's fitScale.
 */
package unnamed

import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R

class TimelineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The last bound item, compared in bind to skip reloads.
     */
    private var currentItem: ThumbnailItem? = null
    /**
     * Kept so the previous request can be cleared before a new one starts on this holder.
     */
    private var thumbnailTarget: SimpleTarget<Bitmap>? = null
    val thumbnailMatrix = Matrix()
    /**
     * Each holder has its own subject, so a listener must subscribe to each holder it wants clicks
     * from.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    companion object {
        fun create(parent: ViewGroup) = TimelineViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.vh_timeline, parent, false)
        )
    }

    init {
        // Subscribed for the view's lifetime. Each click is mapped to this holder so a subscriber
        // can read its adapter position.
        itemView.clicks()
            .map { this }
            .subscribe(clickSubject)
    }


    fun bind(item: ThumbnailItem, requestManager: RequestManager) {
        // Only thumbnailPresentationTimeUs is compared; a new item with the same time but another
        // filePath or viewWidth keeps the current thumbnail and width.
        if (currentItem == null || item.thumbnailPresentationTimeUs != currentItem!!.thumbnailPresentationTimeUs) {
            val layoutParams = itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).layoutParams
            layoutParams.width = item.viewWidth

            itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).layoutParams = layoutParams


            // Clearing the old target stops a slower earlier request from delivering a stale frame
            // into this holder.
            thumbnailTarget?.let { requestManager.clear(it) }
            thumbnailTarget = requestManager
                .asBitmap()
                .load(FileUri.getOrCreate(item.filePath).uri)
                .apply(RequestOptions().frame(item.thumbnailPresentationTimeUs))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        thumbnailMatrix.reset()
                        // The same factor is used for both axes, keeping the aspect ratio. For
                        // example, a 200x100 bitmap with scale 0.5 is drawn as 100x50.
                        val scale = item.fitScale(
                            resource.width,
                            resource.height
                        )
                        thumbnailMatrix.setScale(scale, scale)
                        itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).imageMatrix = thumbnailMatrix

                        itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).setImageBitmap(resource)
                    }
                })

            // Recorded right after the load starts, so a rebind with the same time is skipped even
            // if this load has not finished yet.
            currentItem = item
        }
    }
}
