/*
 * Shows voice categories as tabs, rebinding each row from the current list and funnelling every
 * row's clicks into one adapter-level stream of holders.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import unnamed.BaseListAdapter

class VoiceCategoryAdapter : BaseListAdapter<VoiceCategoryViewData, VoiceCategoryViewHolder>() {
    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VoiceCategoryViewHolder.create(parent)
            .apply { clickSubject.subscribe(this@VoiceCategoryAdapter.clickSubject) }

    /**
     * Positions past the end of the list bind nothing, and the trailing let makes the expression
     * return Unit.
     */
    override fun onBindViewHolder(holder: VoiceCategoryViewHolder, position: Int) =
        currentList?.getOrNull(position)?.also { holder.bind(it) }.let {}

    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * The category id serves as the stable id, and -1 is used when there is no list.
     */
    override fun getItemId(position: Int) = currentList?.get(position)?.category?.id?.toLong() ?: -1L
}
