/*
 * Inflates and fills one template row in a list, showing a selection marker and the template name.
 * Taps on the row are sent to clickSubject as the holder itself. create builds a holder from the
 * layout, and bind must then be called for each item shown.
 */
package com.quavetia.stuckyi.presentation.editor.template

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object Companion {
        /** The click mapper's step: a click on the row stands for its holder. */
        @JvmStatic
        fun handleClick(holder: TemplateViewHolder, unit: Unit): TemplateViewHolder = holder

        /**
         * Inflated with attachToRoot false so that the RecyclerView can attach the view itself.
         */
        fun create(parent: ViewGroup): TemplateViewHolder {
            return LayoutInflater.from(parent.context)
                .inflate(R.layout.vh_template, parent, false)
                .let {
                    TemplateViewHolder(it)
                }
        }
    }

    /**
     * A PublishSubject, so listeners only see clicks made after they subscribe.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    fun bind(item: TemplateItem, requestManager: RequestManager, selected: Boolean) {
        if (selected) {
            itemView.findViewById<ImageView>(ViewIds.selector_iv).show()
        } else {
            // Invisible rather than gone, so the row keeps the same layout whether or not it is
            // selected.
            itemView.findViewById<ImageView>(ViewIds.selector_iv).setInvisible()
        }

        itemView.findViewById<TextView>(ViewIds.name_tv).text = item.template.name

        // Each bind subscribes one more click stream to clickSubject. Every tap is mapped and cast
        // to RecyclerView.ViewHolder before it is pushed on.
        itemView
            .clicks()
            .map(TemplateUnitFunction(this))
            .cast(RecyclerView.ViewHolder::class.java)
            .subscribe(clickSubject)
    }
}
