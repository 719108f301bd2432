/*
 * Shows one folder row with its title, item count and a video thumbnail loaded through Glide. bind
 * keeps only a weak reference to the item, and recycle clears it along with the thumbnail, so the
 * row relies on the adapter calling recycle when the view is recycled. create turns every row tap
 * into an emission of the holder on clickSubject.
 */
package com.quavetia.stuckyi.presentation.loader

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R
import java.lang.ref.WeakReference
import com.jakewharton.rxbinding3.view.clicks
import com.bumptech.glide.request.RequestOptions
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

@Suppress("CheckResult")
class VideoFolderViewHolder(
    folderView: View
) : RecyclerView.ViewHolder(folderView) {
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    private var boundItem: WeakReference<VideoFolderViewItem>? = null

    fun bind(item: VideoFolderViewItem, requestManager: RequestManager) {
        boundItem = WeakReference(item)

        item.data.let { folder ->
            itemView.findViewById<TextView>(ViewIds.folder_title).text = folder.title
            itemView.findViewById<TextView>(ViewIds.folder_count).text = folder.numOfItem.toString()
            folder.thumbnailPath?.let { path ->
                if (path.isNotEmpty()) {
                    // frame(1000L) asks Glide for the video frame at 1000 microseconds, and
                    // centerCrop fills the view.
                    requestManager.load(FileUri.getOrCreate(path).uri)
                        .apply(RequestOptions().frame(1000L)).centerCrop().into(itemView.findViewById<ImageView>(ViewIds.thumbnail))
                }
            }
        }
    }

    fun recycle() {
        boundItem?.clear()
        itemView.findViewById<ImageView>(ViewIds.thumbnail).setImageDrawable(null)
    }

    companion object {
        fun create(parent: ViewGroup): VideoFolderViewHolder =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_video_folder, parent, false)
                .let { view ->
                    VideoFolderViewHolder(view)
                }.also { holder ->
                    holder.itemView.clicks().map {
                        holder
                    }.subscribe(holder.clickSubject)
                }
    }
}
