package com.quavetia.stuckyi.presentation.loader

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import unnamed.ys5
import unnamed.zs5

/**
 * Each holder owns three separate subjects for its whole lifetime; the getters always return those
 * same instances.
 */
abstract class BaseLoaderViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    private val primarySubject: zs5<RecyclerView.ViewHolder> = ys5.W0()
    private val secondarySubject: zs5<RecyclerView.ViewHolder> = ys5.W0()
    private val tertiarySubject: zs5<RecyclerView.ViewHolder> = ys5.W0()

    /**
     * Default does nothing, so subclasses override only when they need it.
     */
    open fun onUnbind() {}

    fun getPrimarySubject(): zs5<RecyclerView.ViewHolder> = primarySubject

    fun getTertiarySubject(): zs5<RecyclerView.ViewHolder> = tertiarySubject

    fun getSecondarySubject(): zs5<RecyclerView.ViewHolder> = secondarySubject
}
