/*
 * Shows one EditorMenuItem as a list cell and reports taps through clickRelay. The factory
 * inflates either a long or a regular layout. bind then loads the icon with the caller's Glide
 * RequestManager and sets the name. It also toggles the new and dot badges and adjusts horizontal
 * padding by the item's position in the list. Subscribers to clickRelay receive the holder itself
 * rather than the item.
 */
package com.quavetia.stuckyi.presentation.editor

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.vh_editor_menu.view.*

class EditorMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // Every visual property is assigned on each call, so a recycled holder shows nothing left over
    // from the item it displayed before.
    fun bind(item: EditorMenuItem, requestManager: RequestManager, positionType: ItemPositionType) {
        itemView.apply {
            requestManager.load(item.imageResId).into(iv)
            name_tv.text = item.name

            // Both branches are needed because a recycled holder would otherwise keep the previous
            // item's badge visibility.
            if (item.newBadge) {
                new_badge.show()
            } else {
                new_badge.setInvisible()
            }

            // Every click on the item view emits this holder into clickRelay
            this.clicks().map { this@EditorMenuViewHolder }.subscribe(clickRelay)

            if (item.dotBadge) {
                dot_Badge.show()
            } else {
                dot_Badge.setInvisible()
            }

            // FIRST gets 2dp on the left and 4dp on the right, and LAST gets the mirror. Every
            // other position gets 4dp on both sides. Top and bottom padding are kept as they are.
            // Pixel values come from dpToPxFloat and are truncated by toInt.
            when (positionType) {
                ItemPositionType.FIRST -> setPadding(
                    2.dpToPxFloat(context).toInt(),
                    paddingTop,
                    4.dpToPxFloat(context).toInt(),
                    paddingBottom
                )

                ItemPositionType.LAST -> setPadding(
                    4.dpToPxFloat(context).toInt(),
                    paddingTop,
                    2.dpToPxFloat(context).toInt(),
                    paddingBottom
                )

                else -> setPadding(
                    4.dpToPxFloat(context).toInt(),
                    paddingTop,
                    4.dpToPxFloat(context).toInt(),
                    paddingBottom
                )
            }
        }
    }

    // PublishSubject delivers only to observers subscribed when a click is emitted, so earlier
    // taps are not replayed to late subscribers.
    val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    companion object ViewHolderFactory {
        // isLong selects vh_editor_menu_long over vh_editor_menu. attachToRoot is false because
        // RecyclerView attaches item views itself.
        fun create(parent: ViewGroup, isLong: Boolean): EditorMenuViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                if (isLong) {
                    R.layout.vh_editor_menu_long
                } else {
                    R.layout.vh_editor_menu
                }, parent, false
            )

            return EditorMenuViewHolder(itemView)
        }
    }
}
