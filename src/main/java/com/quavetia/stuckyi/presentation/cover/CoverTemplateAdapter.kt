/*
 * Shows cover templates in a RecyclerView, loading thumbnails through the given Glide
 * RequestManager and sending every holder's clicks into one subject for the whole adapter.
 */
package com.quavetia.stuckyi.presentation.cover

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import unnamed.BaseListAdapter

class CoverTemplateAdapter(
    private val requestManager: RequestManager,
    private val aspectRatio: Float
) : BaseListAdapter<CoverTemplateItem, CoverTemplateViewHolder>() {
    private val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    fun getClickSubject(): Subject<RecyclerView.ViewHolder> = clickSubject

    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: CoverTemplateViewHolder, position: Int) {
        items?.getOrNull(position)?.let {
            holder.bind(it, requestManager)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoverTemplateViewHolder {
        // A ratio of 1 or more chooses the wide layout: 16/9 ≈ 1.78 is wide and 3/4 = 0.75 is not.
        // The choice is the same for every holder, because aspectRatio never changes.
        val isWideMode = aspectRatio >= 1F
        return CoverTemplateViewHolder.create(parent, isWideMode).apply {
            getClickSubject().subscribe(clickSubject)
        }
    }

    override fun getItemId(position: Int) = items?.getOrNull(position)?.id ?: RecyclerView.NO_ID.toLong()
}
