/*
 * Shows one out-link channel as a large, rounded, colored button and reports taps on it. When the
 * holder is built, the item view's click stream is turned into ListViewClickEvents that carry this
 * holder and pushed into the public clicks subject. bind then sets the background, icon and
 * channel name from an OutLinkViewItem, and create inflates the layout for a parent.
 */
package com.quavetia.stuckyi.presentation.outlink

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.fendezo.vitacn.R
import kotlin.Unit
import unnamed.ListViewClickEvent
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import com.jakewharton.rxbinding3.view.clicks

class BigOutLinkViewHolder(v: View) : OutLinkViewHolder(v) {

    /**
     * PublishSubject only passes on events that arrive after a subscriber attaches, so taps made
     * before the adapter subscribes are not replayed.
     */
    val clicks: Subject<ListViewClickEvent> = PublishSubject.create()

    private fun toClickEvent(unit: Unit): ListViewClickEvent {
        return ListViewClickEvent(this)
    }

    /**
     * Wiring is done once per holder, so a recycled holder keeps emitting through the same subject
     * without being subscribed again.
     */
    init {
        itemView.clicks()
            .map { toClickEvent(it) }
            .subscribe(clicks)
    }

    override fun bind(data: OutLinkViewItem) {
        itemView.background = GradientDrawable().apply {
            // Color.parseColor throws if the channel's color string is not a valid color such as
            // "#fa0000".
            setColor(Color.parseColor(data.outLinkChannelType.backgroundColor))
            // The 27dp radius is turned into pixels using the current screen density.
            cornerRadius = 27.dpToPxFloat(itemView.context)
        }

        itemView.findViewById<ImageView>(ViewIds.sns_icon).apply {
            setImageResource(data.outLinkChannelType.iconResourceId)
        }
        itemView.findViewById<TextView>(ViewIds.influencer_id_text_view).text = data.channelName
    }

    companion object {
        /**
         * attachToRoot is false because the RecyclerView attaches the view itself.
         */
        fun create(parent: ViewGroup) =
            LayoutInflater.from(parent.context).inflate(R.layout.vh_big_out_link, parent, false)
                .let { BigOutLinkViewHolder(it) }
    }
}
