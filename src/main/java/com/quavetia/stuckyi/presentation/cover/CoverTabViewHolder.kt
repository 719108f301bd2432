/*
 * Binds one cover tab into its row and turns taps on that row into a stream of the holder itself.
 * The constructor throttles clicks, maps them through CoverScreenCallback and pushes them into a
 * subject for each holder, which CoverTabAdapter subscribes into its own subject. The create
 * method fixes the row width, while bind sizes the title to its text.
 */
package com.quavetia.stuckyi.presentation.cover

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.extension.dpToPx
import unnamed.CoverTabItemBinding
import java.util.concurrent.TimeUnit

class CoverTabViewHolder(
        private val binding: CoverTabItemBinding
) : RecyclerView.ViewHolder(binding.root) {
    private val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    fun getClickSubject(): Subject<RecyclerView.ViewHolder> = clickSubject
    init {
        // throttleFirst passes the first click and drops any other click within the next 500 ms,
        // so a double tap yields one event.
        itemView.clicks()
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .map(CoverScreenCallback(this))
                .cast(RecyclerView.ViewHolder::class.java)
                .subscribe(clickSubject)
    }

    fun bind(item: CoverTabItem) {
        binding.title.run {
            val bound = Rect()
            paint.getTextBounds(item.title, 0, item.title.length, bound)
            // The width is the title's measured pixel width plus 2 dp converted to pixels, so the
            // label fits its own text with a little slack.
            layoutParams.width = bound.width() + (2f.dpToPx(context).toInt())
            text = item.title
        }

        binding.icon.run {
            binding.icon.setImageResource(item.iconRes)
        }

        // An enabled item is drawn at 20% opacity and any other item at full opacity. Both
        // branches set alpha because a recycled holder keeps the value from its last bind.
        if (item.isEnabled()) {
            itemView.alpha = 0.2f
        } else {
            itemView.alpha = 1F
        }
    }

    companion object {
        /** The click mapper's step: a click on the tab stands for its holder. */
        @JvmStatic
        fun onUnitEvent(holder: CoverTabViewHolder, unit: Unit): CoverTabViewHolder = holder

        fun create(parent: ViewGroup, width: Int) = CoverTabItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).let {
            CoverTabViewHolder(it).apply {
                itemView.layoutParams = itemView.layoutParams.apply {
                    this.width = width
                }
            }
        }
    }
}
