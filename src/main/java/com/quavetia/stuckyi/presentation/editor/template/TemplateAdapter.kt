/*
 * Shows templates as list rows, highlights the selected row and passes each row's clicks on as
 * view holders through one shared subject. onCreateViewHolder connects every holder's clickSubject
 * to clickEvents. setSelectedPosition redraws the old and new rows so that onBindViewHolder can
 * move the highlight.
 */
package com.quavetia.stuckyi.presentation.editor.template

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import unnamed.BaseListAdapter

class TemplateAdapter(private val requestManager: RequestManager) : BaseListAdapter<TemplateItem, TemplateViewHolder>() {

    val clickEvents: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    /**
     * -1 means no row is selected, so no position matches and no row is highlighted.
     */
    private var selectedPosition = -1

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        items?.let {
            holder.bind(it[position], requestManager, selectedPosition == position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        return TemplateViewHolder.create(parent).also { it.clickSubject.subscribe(clickEvents) }
    }

    fun setSelectedPosition(position: Int) {
        val oldSelection = selectedPosition
        selectedPosition = position
        // The previous position is passed to notifyItemChanged only when a row was selected before.
        if (oldSelection > -1) {
            notifyItemChanged(oldSelection)
        }
        notifyItemChanged(selectedPosition)
    }

    override fun getItemId(position: Int): Long {
        // The template id serves as the stable id; -1 is returned when items or the template is
        // null.
        return items?.get(position)?.template?.templateId ?: -1
    }
}
