package com.quavetia.stuckyi.presentation.share

import android.view.ViewGroup
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import unnamed.BaseListAdapter
import unnamed.ListViewClickEvent

/**
 * The row of share targets in the share layer; a tap on a row comes out of [selectionSubject].
 */
class ShareTargetAdapter : BaseListAdapter<ShareApp, ShareItemViewHolder>() {

    val selectionSubject: Subject<ListViewClickEvent> = PublishSubject.create()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareItemViewHolder =
        ShareItemViewHolder.create(parent, false).apply {
            clicks.subscribe(selectionSubject)
        }

    override fun onBindViewHolder(holder: ShareItemViewHolder, position: Int) {
        items?.get(position)?.let { holder.bind(it) }
    }
}
