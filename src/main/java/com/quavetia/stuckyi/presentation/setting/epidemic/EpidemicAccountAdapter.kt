/*
 * Shows one row per account item in a RecyclerView. Each item's type ordinal becomes its view
 * type, and that picks either a message holder or a platform holder. Every platform holder's
 * countObservable feeds the shared clickSubject, which the owning screen subscribes to and reads
 * as row positions.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import android.view.ViewGroup
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences
import unnamed.BaseListAdapter
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class EpidemicAccountAdapter(private val epidemicAccountPrefs: EpidemicAccountPreferences) : BaseListAdapter<EpidemicAccountItem, EpidemicItemViewHolder<EpidemicAccountItem>>() {

    val clickSubject: Subject<Int> = PublishSubject.create<Int>()

    override fun onBindViewHolder(holder: EpidemicItemViewHolder<EpidemicAccountItem>, position: Int) {
        items?.let { holder.bind(it[position], epidemicAccountPrefs) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpidemicItemViewHolder<EpidemicAccountItem> {
        // View types are EpidemicItemType ordinals, as getItemViewType returns. Only
        // MESSAGE.ordinal builds a message holder; any other value, including a fallback type,
        // builds a platform holder.
        return if (viewType == EpidemicItemType.MESSAGE.ordinal) {
            EpidemicMessageViewHolder.create(parent)
        } else {
            val holder = EpidemicPlatformViewHolder.create(parent)
            // Forwards this holder's values into the one shared subject, so a single subscription
            // covers all platform rows.
            holder.countObservable.subscribe(clickSubject)
            holder
        } as EpidemicItemViewHolder<EpidemicAccountItem>
    }

    override fun getItemViewType(position: Int): Int {
        return items?.get(position)?.type?.ordinal ?: super.getItemViewType(position)
    }
}
