/*
 * Renders one style cell with a thumbnail, a selection mark and a "new" badge. The thumbnail is
 * loaded through a RequestManager that the caller supplies, or filled with a solid colour when
 * there is no URL. Clicks on the cell emit the holder on clicks, wired once in init, as in
 * CategoryViewHolder.
 */
package com.quavetia.stuckyi.presentation.style

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

class StyleViewHolder(
        itemView: View
) : RecyclerView.ViewHolder(itemView) {

    // Emits this holder every time its item view is clicked.
    val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        itemView
                .clicks()
                .map { this }
                .subscribe(clicks)
    }

    /**
     * Every visual state is set explicitly on each call, so a recycled holder keeps nothing from
     * the item it showed before.
     */
    fun bind(
            item: StyleViewItem,
            requestManager: RequestManager
    ) {
        itemView.run {
            if (item.thumbnailUrl.isNotEmpty()) {
                // The URL string is wrapped through FileUri before loading, and centerCrop scales
                // the image to fill the thumbnail view.
                requestManager
                        .load(
                                FileUri
                                        .getOrCreate(item.thumbnailUrl)
                                        .uri
                        )
                        .centerCrop()
                        .into(findViewById<ImageView>(ViewIds.thumbnail_iv))
            } else {
                // With an empty URL the thumbnail gets a plain textBlack colour in place of an
                // image.
                findViewById<ImageView>(ViewIds.thumbnail_iv)
                        .setImageDrawable(
                                ColorDrawable(
                                        context.getColor(R.color.textBlack)
                                )
                        )
            }

            // The selection mark appears only for the selected item and is made invisible
            // otherwise.
            if (item.isSelected) {
                findViewById<ImageView>(ViewIds.select_iv)
                        .show()
            } else {
                findViewById<ImageView>(ViewIds.select_iv)
                        .setInvisible()
            }

            // Shown only for a template that is unused and whose isNew is exactly true. For
            // example, hasUsed=false with isNew=null hides the badge.
            if (item.shouldShowNewBadge()) {
                findViewById<ImageView>(ViewIds.new_badge)
                        .show()
            } else {
                findViewById<ImageView>(ViewIds.new_badge)
                        .setGone()
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup): StyleViewHolder {
            // Inflated the same way as the category row, with RecyclerView attaching the view.
            val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.vh_style, parent, false)

            return StyleViewHolder(view)
        }
    }
}
