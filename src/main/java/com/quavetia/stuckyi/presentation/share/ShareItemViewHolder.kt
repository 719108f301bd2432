/*
 * Shows one share target in a RecyclerView row and reports taps on that row. create picks the
 * export or menu layout and builds the holder, bind fills the icon and title from a ShareApp, and
 * each click on the row becomes a ListViewClickEvent that points at this holder and is pushed to
 * clicks.
 */
package com.quavetia.stuckyi.presentation.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R
import unnamed.ListViewClickEvent
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import com.jakewharton.rxbinding3.view.clicks

class ShareItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * A PublishSubject, so a subscriber receives only the clicks made after it subscribes; the
     * subscription set up in init feeds it.
     */
    val clicks: Subject<ListViewClickEvent> = PublishSubject.create()

    fun bind(type: ShareApp) {
        itemView.findViewById<ImageView>(ViewIds.share_image_view).setImageResource(type.iconResId)
        itemView.findViewById<TextView>(ViewIds.share_text_view).text = type.title
    }

    init {
        itemView.clicks()
            .map {
                ListViewClickEvent(viewHolder = this)
            }
            .subscribe(clicks)
    }

    companion object {
        fun create(parent: ViewGroup, isExport: Boolean): ShareItemViewHolder =
            ShareItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    if (isExport) R.layout.vh_share_export else R.layout.vh_share_menu,
                    parent,
                    false
                )
            )
    }
}
