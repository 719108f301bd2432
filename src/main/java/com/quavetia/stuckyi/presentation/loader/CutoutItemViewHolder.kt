/*
 * Builds a grid cell for a cutout media list and routes its input to the subjects of
 * BaseLoaderViewHolder. create inflates the layout, sends clicks to the primary subject and sends
 * long clicks to the tertiary subject. In replaceable modes, each click briefly flashes the
 * template selection overlay: it fades in and then fades out. bind leaves every view as inflated.
 */
package com.quavetia.stuckyi.presentation.loader

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R
import io.reactivex.android.schedulers.AndroidSchedulers
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks

class CutoutItemViewHolder(
    itemView: View,
    useMultiSelect: Boolean,
    mediaLoaderMode: MediaLoaderMode
) : BaseLoaderViewHolder(itemView) {

    fun bind(item: VideoViewItem) {

    }

    companion object {

        fun create(
            parent: ViewGroup,
            useMultiSelect: Boolean,
            mediaLoaderMode: MediaLoaderMode
        ): CutoutItemViewHolder {
            return CutoutItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.vh_video_item_cutout,
                    parent,
                    false
                ),
                useMultiSelect,
                mediaLoaderMode
            ).apply {
                // doOnNext runs before the holder reaches the primary subject, so the overlay
                // flash starts before that subject's subscribers handle the click.
                itemView.clicks()
                    .map { this }
                    .doOnNext { onSelectionChanged(mediaLoaderMode, this, it) }
                    .subscribe(getPrimarySubject())

                // Long clicks on the item
                itemView.longClicks()
                    .map { this }
                    .subscribe(getTertiarySubject())
            }
        }

        private fun onSelectionChanged(
            mediaLoaderMode: MediaLoaderMode,
            thisApply: CutoutItemViewHolder,
            it: CutoutItemViewHolder
        ) {

            // In other modes the click is still forwarded, but the cell shows no feedback.
            if (mediaLoaderMode.isReplaceable) {
                // The fade-out starts only after the fade-in completes, with its callback moved to
                // the main thread, so the overlay shows briefly and then hides again.
                thisApply.itemView.findViewById<RoundedConstraintLayout>(ViewIds.template_select_layout)
                    .fadeIn()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ hideTemplateSelect(thisApply) }, { ignoreError(it) })
            }
        }

        private fun hideTemplateSelect(thisApply: CutoutItemViewHolder) {
            thisApply.itemView.findViewById<RoundedConstraintLayout>(ViewIds.template_select_layout)
                .fadeOut()
                .subscribe()
        }

        private fun ignoreError(it: Throwable) {
            // Animation errors are ignored.
        }
    }


}
