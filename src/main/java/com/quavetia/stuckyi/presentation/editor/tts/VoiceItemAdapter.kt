/*
 * Lists voices with thumbnails loaded through the shared Glide request manager, merges all row
 * clicks into one stream and can restyle the selection across the whole list.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import unnamed.BaseListAdapter

class VoiceItemAdapter(
    private val requestManager: RequestManager
) : BaseListAdapter<VoiceItemViewData, VoiceItemViewHolder>() {

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VoiceItemViewHolder.create(parent, requestManager)
            .apply { clickSubject.subscribe(this@VoiceItemAdapter.clickSubject) }

    override fun onBindViewHolder(holder: VoiceItemViewHolder, position: Int) =
        currentList?.getOrNull(position)?.also { holder.bind(it) }.let {}

    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    override fun getItemId(position: Int): Long = currentList?.get(position)?.id ?: -1L

    /**
     * Flags are changed on the existing items, so the list itself stays the same and a full
     * refresh is forced. A null predicate deselects every item.
     */
    fun updateSelection(predicate: ((VoiceItemViewData) -> Boolean)?) {
        currentList?.forEach { item ->
            item.isSelected = predicate?.invoke(item) ?: false
        }
        notifyDataSetChanged()
    }
}
