/*
 * Generic base view holder whose subclasses each bind one EpidemicAccountItem subtype, receiving
 * the account preferences along with the item on every bind.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences

abstract class EpidemicItemViewHolder<T: EpidemicAccountItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T, epidemicAccountPrefs: EpidemicAccountPreferences)
}
