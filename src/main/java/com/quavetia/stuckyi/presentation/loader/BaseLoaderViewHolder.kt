/*
 * Base RecyclerView view holder that gives subclasses three PublishSubjects, exposed via getters
 * for emitting or subscribing to holder events, and an empty onUnbind hook to override.
 */
package com.quavetia.stuckyi.presentation.loader

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

abstract class BaseLoaderViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /**
     * PublishSubject replays nothing, so subscribers get only later emissions.
     */
    private val primarySubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    private val secondarySubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    private val tertiarySubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    open fun onUnbind() {}

    fun getPrimarySubject(): Subject<RecyclerView.ViewHolder> = primarySubject

    fun getTertiarySubject(): Subject<RecyclerView.ViewHolder> = tertiarySubject

    fun getSecondarySubject(): Subject<RecyclerView.ViewHolder> = secondarySubject
}
