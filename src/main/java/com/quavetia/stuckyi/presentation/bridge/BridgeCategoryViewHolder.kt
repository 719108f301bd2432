/*
 * Renders one bridge category tab and reports its clicks. bind picks one of three looks from the
 * pack: the store category shows only a store icon at full opacity, and every other category shows
 * a text title whose opacity and underline follow the selected flag. The title of the recent
 * category comes from a string resource instead of the category title. Clicks on the item view are
 * mapped to this holder and pushed into clickRelay, which the adapter subscribes to.
 */
package com.quavetia.stuckyi.presentation.bridge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.data.api.model.bridge.BridgeCategory
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

import com.jakewharton.rxbinding3.view.clicks
import androidx.core.content.res.ResourcesCompat
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class BridgeCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Each click on the item emits this view holder.
        itemView.clicks()
            .map { this }
            .subscribe(clickRelay)
    }

    /**
     * Each branch sets the visibility and alpha of the views it touches, because a recycled holder
     * keeps whatever state its previous pack left behind.
     */
    fun bind(pack: BridgePack) {
        // Store tab: the title stays invisible but keeps its space, and the underline is hidden
        // whatever the selection is, so this tab never looks selected.
        if (pack.category.id == BridgeCategory.storeCategoryId) {
            itemView.findViewById<ImageView>(ViewIds.icon).show()
            itemView.findViewById<TextView>(ViewIds.title).setInvisible()
            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 1f
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.bridge_category_underLine).setInvisible()
            itemView.findViewById<ImageView>(ViewIds.icon).setImageDrawable(ResourcesCompat.getDrawable(itemView.resources, R.drawable.btn_common_tab_store_b, null))
        } else {
            // Text tabs remove the icon entirely (gone), so it takes no space beside the title.
            itemView.findViewById<ImageView>(ViewIds.icon).setGone()
            itemView.findViewById<TextView>(ViewIds.title).show()
            // Selected tabs are fully opaque with the underline shown; unselected tabs drop to
            // half opacity and hide the underline while keeping its space.
            if (pack.selected) {
                itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 1f
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.bridge_category_underLine).show()
            } else {
                itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 0.5f
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.bridge_category_underLine).setInvisible()
            }
            itemView.findViewById<TextView>(ViewIds.title).text =
                if (pack.category.id == BridgeCategory.recentCategoryId) itemView.resources.getString(R.string.text_font_favorites_recents)
                else pack.category.title
        }
    }

    companion object {
        fun create(parent: ViewGroup): BridgeCategoryViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because RecyclerView attaches item views itself.
            val view = inflater.inflate(R.layout.vh_pack_bridge_menu, parent, false)
            return BridgeCategoryViewHolder(view)
        }
    }
}
