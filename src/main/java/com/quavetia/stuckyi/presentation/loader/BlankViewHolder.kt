/*
 * Binds the blank cell of the video list, whose look depends on the loader mode: replaceable modes
 * only toggle a disable overlay, and other modes show selection state. create sends taps into the
 * primary subject, dropping them while the overlay is visible, and sends long taps into the
 * secondary subject. In replaceable modes a tap also runs a hide-then-slide animation on the
 * template selection layout. The Disposables returned by these subscribe calls are not kept, which
 * is what the CheckResult suppression covers.
 */
package com.quavetia.stuckyi.presentation.loader

import com.jakewharton.rxbinding3.view.clicks
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.goneWithSlideToTop
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.extension.slideToTop
import com.fendezo.vitacn.R
import io.reactivex.android.schedulers.AndroidSchedulers
import com.jakewharton.rxbinding3.view.longClicks

@Suppress("CheckResult")
class BlankViewHolder(
    itemView: View,
    private val useMultiSelect: Boolean,
    private val mediaLoaderMode: MediaLoaderMode
) : BaseLoaderViewHolder(itemView) {
    fun bind(item: VideoViewItem, selectedId: Long) {
        if (mediaLoaderMode.isReplaceable) {
            if (mediaLoaderMode is MediaLoaderMode.Template) {
                // In Template mode the overlay shows until a real id is selected: a selectedId of
                // 0 or below shows it and 5 hides it, and taps are blocked while it shows.
                if (selectedId <= 0L) {
                    itemView.findViewById<View>(ViewIds.disableView).show()
                } else {
                    itemView.findViewById<View>(ViewIds.disableView).setGone()
                }
            }
            // Returning early leaves the template selection layout as the tap animation last left
            // it.
            return
        } else {
            if (useMultiSelect) {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.select_layout).show()
                itemView.findViewById<TextView>(ViewIds.select_tv).show()
            } else {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.select_layout).setGone()
                itemView.findViewById<TextView>(ViewIds.select_tv).setGone()
            }
            // This overrides the layout visibility set just above but not the text view's. With
            // useMultiSelect true and an unselected item, the layout is gone while the text view
            // stays visible with its text cleared.
            if (item.selected) {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.select_layout).show()
                itemView.findViewById<TextView>(ViewIds.select_tv).text = item.index.toString()
            } else {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.select_layout).setGone()
                itemView.findViewById<TextView>(ViewIds.select_tv).text = null
            }
        }

        itemView.findViewById<RoundedConstraintLayout>(ViewIds.template_select_layout).setGone()
    }

    companion object {
        fun create(
            parent: ViewGroup,
            useMultiSelect: Boolean,
            mediaLoaderMode: MediaLoaderMode
        ): BlankViewHolder =
            LayoutInflater.from(parent.context).inflate(R.layout.vh_video_item_blank, parent, false)
                .let { view ->
                    BlankViewHolder(view, useMultiSelect, mediaLoaderMode)
                }.also { holder ->
                    holder.itemView.clicks().filter {
                        // Visibility is read at tap time, so taps are blocked whenever the overlay
                        // is visible, as bind leaves it in Template mode with no selection.
                        !(holder.itemView.findViewById<View>(ViewIds.disableView).visibility == View.VISIBLE)

                    }.map {
                        holder
                    }.doOnNext {
                        if (mediaLoaderMode.isReplaceable) {
                            holder.itemView.findViewById<RoundedConstraintLayout>(ViewIds.template_select_layout)
                                .goneWithSlideToTop()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // Runs on the main thread once the hide animation's stream
                                    // completes, so the slide-in follows the slide-out.
                                    holder.itemView.findViewById<RoundedConstraintLayout>(ViewIds.template_select_layout)
                                        .slideToTop().subscribe()
                                }, { ignoreError(it) })
                        }
                    }.subscribe(holder.getPrimarySubject())
                    holder.itemView.longClicks().map {
                        holder
                    }.subscribe(holder.getSecondarySubject())
                }

        // Animation errors are ignored
        private fun ignoreError(error: Throwable) {
        }
    }
}
