/*
 * Holds a compact channel button for the link list. create inflates vh_small_out_link without
 * attaching it, since RecyclerView does the attaching. bind colors a rounded background from the
 * channel type and sets that type's icon. Each tap on the item is republished as a
 * ListViewClickEvent on the subject that clicks() returns.
 */
package com.quavetia.stuckyi.presentation.outlink

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.fendezo.vitacn.R
import unnamed.ListViewClickEvent
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import com.jakewharton.rxbinding3.view.clicks

class SmallOutLinkViewHolder(v: View) : OutLinkViewHolder(v) {
  /**
   * A PublishSubject passes on only taps made after something subscribes; earlier taps are
   * dropped.
   */
  private val clickSubject: Subject<ListViewClickEvent> = PublishSubject.create()

  init {
    // The event carries this holder, so a receiver reads the holder's position at tap time instead
    // of a position fixed at bind time.
    itemView.clicks()
        .map { ListViewClickEvent(this) }
        .subscribe(clickSubject)
  }

  override fun bind(data: OutLinkViewItem) {
    // A new drawable is built on every bind, so a recycled holder never keeps the previous
    // channel's color.
    GradientDrawable()
        .apply {
          setColor(Color.parseColor(data.outLinkChannelType.backgroundColor))
          // The 27 dp radius is converted to pixels for the device's density.
          cornerRadius = 27.dpToPxFloat(itemView.context)
        }
        .also {
          itemView.background = it
        }
    itemView.findViewById<ImageView>(R.id.sns_icon)
        .setImageResource(data.outLinkChannelType.iconResourceId)
  }

  fun clicks(): Subject<ListViewClickEvent> = clickSubject

  companion object Factory {
    fun create(
        parent: ViewGroup
    ): SmallOutLinkViewHolder = LayoutInflater
        .from(parent.context)
        .inflate(R.layout.vh_small_out_link,
                 parent,
                 false)
        .let(::SmallOutLinkViewHolder)
  }
}
