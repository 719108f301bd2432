/*
 * Binds a cover template row: its thumbnail, a highlight mark and a download state that is
 * finished, in progress with a spinning indicator, or waiting with a download badge. Row clicks
 * are turned into the holder itself and broadcast through clickSubject. create picks the
 * horizontal or vertical row layout, and the views reflect only the last bound item.
 */
package com.quavetia.stuckyi.presentation.cover

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

/**
 * View holder for a cover template list item.
 *
 */
class CoverTemplateViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Hot stream with no replay: a subscriber gets only clicks made after it subscribes.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Loaded once per holder and reused by every bind.
     */
    private val loadingAnimation: Animation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    init {
        // Each click is mapped through CoverPresenterCallback, cast to RecyclerView.ViewHolder and
        // fed into clickSubject for as long as the view lives.
        itemView.clicks().map(CoverPresenterCallback(this)).cast(RecyclerView.ViewHolder::class.java).subscribe(clickSubject)
    }

    fun bind(item: CoverTemplateItem, requestManager: RequestManager) {
        // An empty URL skips Glide and paints the solid textBlack color instead.
        if (item.thumbnailUrl.isNotEmpty()) {
            requestManager.load(FileUri.getOrCreate(item.thumbnailUrl).uri).centerCrop().into(itemView.findViewById<ImageView>(ViewIds.thumbnail_iv))
        } else {
            itemView.findViewById<ImageView>(ViewIds.thumbnail_iv).setImageDrawable(ColorDrawable(itemView.context.getColor(R.color.textBlack)))
        }
        if (item.isHighlighted) {
            itemView.findViewById<ImageView>(ViewIds.select_iv).show()
        } else {
            itemView.findViewById<ImageView>(ViewIds.select_iv).setInvisible()
        }

        // Downloaded rows show neither badge nor spinner; undownloaded selected rows show the
        // spinner in place of the badge; undownloaded unselected rows show the badge and stop the
        // spinner.
        if (item.isDownloaded) {
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
            itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.coverLoadingLayout).setGone()
        } else {
            if (item.isSelected) {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setInvisible()
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.coverLoadingLayout).show()
                // Starts the rotation only when none is running, so rebinding a row that is still
                // downloading keeps the spinner turning instead of restarting it.
                if (itemView.findViewById<ImageView>(ViewIds.loadingView).animation == null || itemView.findViewById<ImageView>(ViewIds.loadingView).animation.hasEnded()) {
                    itemView.findViewById<ImageView>(ViewIds.loadingView).startAnimation(loadingAnimation)
                }
            } else {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).show()
                itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.coverLoadingLayout).setGone()
            }
        }
    }

    companion object {
        /** The click mapper's step: a click on the row stands for its holder. */
        @JvmStatic
        fun onUnitEvent(holder: CoverTemplateViewHolder, unit: Unit): CoverTemplateViewHolder = holder

        /**
         * inflate passes attachToRoot false because RecyclerView adds the item view to parent
         * itself.
         */
        fun create(
            parent: ViewGroup,
            isHorizontal: Boolean
        ): CoverTemplateViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (isHorizontal) {
                CoverTemplateViewHolder(
                    inflater.inflate(
                        R.layout.vh_template_horizontal,
                        parent,
                        false
                    )
                )
            } else {
                CoverTemplateViewHolder(
                    inflater.inflate(
                        R.layout.vh_template_vertical,
                        parent,
                        false
                    )
                )
            }
        }
    }
}
