/*
 * Binds one gallery cell showing a video or image: thumbnail, duration, selection badge, GIF icon
 * and a disable overlay, chosen from the loader mode and the item. create splits one shared click
 * stream by the overlay's visibility at click time. Enabled clicks go to the primary subject and
 * may flash the template overlay, while disabled clicks go to the secondary subject. Long clicks
 * and preview-icon clicks both go to the tertiary subject. Click routing reads the overlay
 * visibility and limit that bind sets, so bind must run before clicks are routed as intended.
 */
package com.quavetia.stuckyi.presentation.loader

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.TrackContentTargetType
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R
import java.lang.ref.WeakReference
import io.reactivex.android.schedulers.AndroidSchedulers
import com.jakewharton.rxbinding3.view.clicks
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding3.view.longClicks

class VideoItemViewHolder(
    itemView: View,
    private val useMultiSelect: Boolean,
    private val mediaLoaderMode: MediaLoaderMode,
) : BaseLoaderViewHolder(itemView) {

    /**
     * Minimum duration for videos in replaceable modes, and the switch for template mode; it is 0
     * until bind runs.
     */
    private var limit: Long = 0L
    /**
     * Only set in bind and cleared in onUnbind.
     */
    private var itemRef: WeakReference<VideoViewItem>? = null

    override fun onUnbind() {
        itemRef?.clear()
        // Clearing the drawable keeps a recycled cell from showing the previous item's thumbnail
        // before a new load finishes.
        itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageDrawable(null)
    }

    fun bind(
        item: VideoViewItem,
        requestManager: RequestManager,
        durationLimit: Long,
        contentTargetType: TrackContentTargetType,
        isStickerMode: Boolean
    ) {
        // Stored so applyVisibility and the companion click handler can read it later.
        limit = durationLimit
        itemRef = WeakReference(item)
        val videoItem = item.data
        itemView.findViewById<TextView>(ViewIds.duration_tv).text =
            videoItem.formattedDuration

        // In replaceable modes the preview icon is always shown, and the loaded label appears only
        // for a selected item while replace mode is inactive.
        if (mediaLoaderMode.isReplaceable) {
            itemView.findViewById<ImageView>(ViewIds.iv_preview).show()
            when {
                item.selected && !mediaLoaderMode.isReplaceModeActive -> itemView.findViewById<TextView>(
                    ViewIds.loaded_tv
                ).show()
                else -> itemView.findViewById<TextView>(ViewIds.loaded_tv).setGone()
            }
        } else {
            // Multi-select shows the badge views here, but the selected check below can hide the
            // badge again.
            if (useMultiSelect) {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.select_layout).show()
                itemView.findViewById<TextView>(ViewIds.select_tv).show()
                itemView.findViewById<ImageView>(ViewIds.iv_preview).show()
            } else {
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.select_layout).setGone()
                itemView.findViewById<TextView>(ViewIds.select_tv).setGone()

                // In single-select, only these four modes keep the preview icon.
                when (mediaLoaderMode) {
                    is MediaLoaderMode.Pip, is MediaLoaderMode.GallerySticker, is MediaLoaderMode.CutoutGallerySticker, is MediaLoaderMode.Cover -> {
                        itemView.findViewById<ImageView>(ViewIds.iv_preview).show()
                    }
                    else -> {
                        itemView.findViewById<ImageView>(ViewIds.iv_preview).setGone()
                    }
                }
            }


            when {
                // This overrides the multi-select setup above, so the badge ends up visible only
                // for selected items. For example, an item with index 3 shows "3".
                item.selected -> {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.select_layout).show()
                    itemView.findViewById<TextView>(ViewIds.select_tv).text = item.index.toString()
                }
                else -> {
                    itemView.findViewById<RoundedConstraintLayout>(ViewIds.select_layout).setGone()
                    itemView.findViewById<TextView>(ViewIds.select_tv).text = null
                }
            }
            // Outside replaceable modes the template overlay is never shown; in replaceable modes
            // the click animation controls it.
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.template_select_layout).setGone()
        }



        // Items with a negative id skip this block, so the duration, gradient and thumbnail are
        // left as they were.
        if (videoItem.id > -1) {
            if (videoItem.type == MediaItemType.VIDEO) {
                itemView.findViewById<TextView>(ViewIds.duration_tv).show()
                itemView.findViewById<ImageView>(ViewIds.gradation).show()
            } else {
                itemView.findViewById<TextView>(ViewIds.duration_tv).setGone()
                itemView.findViewById<ImageView>(ViewIds.gradation).setGone()
            }
            // Glide's frame option takes microseconds, so 1000L asks for the frame 1 ms into a
            // video.
            requestManager.asBitmap()
                .load(videoItem.validUri)
                .apply(RequestOptions().frame(1000L))
                .centerCrop()
                .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
        }

        if (videoItem.isGif()) {
            itemView.findViewById<ImageView>(ViewIds.gif_icon).show()
        } else {
            itemView.findViewById<ImageView>(ViewIds.gif_icon).setGone()
        }

        // The overlay is decided last because create's click split reads its visibility.
        itemView.findViewById<View>(ViewIds.disableView).apply {
            applyVisibility(videoItem, contentTargetType, isStickerMode, this)
        }
    }

    private fun applyVisibility(
        item: VideoItem,
        type: TrackContentTargetType,
        isStickerMode: Boolean,
        view: View
    ) {
        // The first matching rule shows the overlay. For example, in a replaceable mode with limit
        // 3000, a video lasting 2000 is disabled and one lasting 3000 is not.
        when {
            mediaLoaderMode.isReplaceable && item.type == MediaItemType.VIDEO && item.duration < limit -> {
                view.show()
            }

            isStickerMode && item.type == MediaItemType.IMAGE -> {
                view.show()
            }

            type == TrackContentTargetType.IMAGE_SEG && item.isGif() -> {
                view.show()
            }

            // In template mode a limit of 0 or less disables every item.
            mediaLoaderMode is MediaLoaderMode.Template && limit <= 0 -> {
                view.show()
            }

            else -> view.setGone()
        }
    }

    companion object {

        fun create(
            parent: ViewGroup,
            useMultiSelect: Boolean,
            mediaLoaderMode: MediaLoaderMode
        ): VideoItemViewHolder {
            return VideoItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.vh_video_item,
                    parent,
                    false
                ), useMultiSelect, mediaLoaderMode
            ).apply {
                // share lets both filters use one click listener on the view; without it,
                // RxBinding's second subscription would replace the first listener.
                val share = itemView.clicks()
                    .share()
                // Both INVISIBLE and GONE count as hidden, and the check uses the visibility at
                // click time.
                share.filter { isDisableViewHidden(this, it) }
                    .map { this }
                    .doOnNext { onDisableChanged(mediaLoaderMode, this, it) }
                    .subscribe(getPrimarySubject())

                // Clicks on disabled items skip the animation and go to the secondary subject.
                share.filter { isDisableViewShown(this, it) }
                    .map { this }
                    .subscribe(getSecondarySubject())

                // Long clicks on the item
                itemView.longClicks()
                    .map { this }
                    .subscribe(getTertiarySubject())

                // Subscribers of the tertiary subject receive the same holder for these clicks as
                // for long clicks.
                itemView.findViewById<ImageView>(ViewIds.iv_preview).clicks()
                    .map { this }
                    .subscribe(getTertiarySubject())
            }
        }

        private fun isDisableViewHidden(thisApply: VideoItemViewHolder, it: Unit): Boolean {
            return thisApply.itemView.findViewById<View>(ViewIds.disableView).visibility != View.VISIBLE
        }

        private fun isDisableViewShown(thisApply: VideoItemViewHolder, it: Unit): Boolean {
            return thisApply.itemView.findViewById<View>(ViewIds.disableView).visibility == View.VISIBLE
        }

        private fun onDisableChanged(
            mediaLoaderMode: MediaLoaderMode,
            thisApply: VideoItemViewHolder,
            it: VideoItemViewHolder
        ) {

            // The visibility test repeats the filter in create. With limit 0 or less, an enabled
            // click is forwarded without any feedback.
            if (mediaLoaderMode.isReplaceable && thisApply.limit > 0 && thisApply.itemView.findViewById<View>(
                    ViewIds.disableView
                ).visibility != View.VISIBLE
            ) {

                // The loaded label follows the same rule as in bind, so it shows only outside an
                // active replace mode.
                if (!mediaLoaderMode.isReplaceModeActive) {
                    thisApply.itemView.findViewById<TextView>(ViewIds.loaded_tv)
                        .show()
                } else {
                    thisApply.itemView.findViewById<TextView>(ViewIds.loaded_tv).setGone()
                }


                // The fade-out starts on the main thread once the fade-in completes, and animation
                // errors are swallowed.
                thisApply.itemView.findViewById<RoundedConstraintLayout>(ViewIds.template_select_layout)
                    .fadeIn()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ hideTemplateSelect(thisApply) }, { ignoreError(it) })
            }
        }

        private fun hideTemplateSelect(thisApply: VideoItemViewHolder) {
            thisApply.itemView.findViewById<RoundedConstraintLayout>(ViewIds.template_select_layout)
                .fadeOut()
                .subscribe()
        }

        private fun ignoreError(it: Throwable) {
            // Animation errors are ignored.
        }
    }
}
