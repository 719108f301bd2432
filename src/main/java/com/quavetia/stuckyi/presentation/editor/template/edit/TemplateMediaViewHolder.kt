/*
 * Binds one template media slot. Glide loads a frame from the track's selected file into the
 * thumbnail, the duration and index labels are filled, and the badges and icons are shown or
 * hidden according to the track type, cutoff, speed and selection state. Each holder turns clicks
 * on its item view into emissions of itself on clickSubject, and the adapter forwards those to its
 * own subject.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.data.template.converter.model.MergedShareTrackItem
import com.quavetia.stuckyi.data.template.converter.model.TrackType
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import com.bumptech.glide.request.RequestOptions
import unnamed.TimeFormatter

class TemplateMediaViewHolder(
    itemView: View,
    private val requestManager: RequestManager
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Emits this holder once per click on the item view, through the chain set up in create.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    fun setItem(item: MergedShareTrackItem) {

    }

    /**
     * isSelected comes from the adapter, which checks the item against its selectedId.
     */
    fun bindItem(item: MergedShareTrackItem, isSelected: Boolean) {
        setItem(item)
        itemView.apply {

            // A null selectedPath makes the load model null. frame(1000L) asks Glide for the video
            // frame at 1000 microseconds, which is one millisecond in.
            val filePath = requestManager.load(item.trackModel.selectedPath?.let { FileUri.getOrCreate(it).uri })
                .apply(RequestOptions().frame(1000L))
                .centerCrop()
            filePath.into(findViewById<ImageView>(ViewIds.thumb_iv))
            val tvDuration = findViewById<TextView>(ViewIds.tv_duration).apply {
                // The duration is scaled down by 1000 before formatting, so 12000 is passed as 12.
                text = TimeFormatter.formatShortDuration(item.speedAppliedTotalDuration / 1000)
            }
            val tvIndex = findViewById<TextView>(ViewIds.tv_index).apply {
                // Shared children show their group's visibleIndexString, and their shareGroup must
                // be non-null or the !! throws. All other tracks show noticeIndex.
                text = if (item.trackModel.trackType.shareChild) {
                    item.trackModel.shareGroup!!.visibleIndexString
                } else {
                    item.trackModel.noticeIndex.toString()
                }
            }

            // Share roots show the clone badge and hide the cutoff badge even when isCutoff is
            // set. Other tracks show the cutoff badge only when isCutoff is true.
            if (item.trackModel.trackType.shareRoot) {
                findViewById<ImageView>(ViewIds.cloneBadge).show()
                findViewById<ImageView>(ViewIds.cutoffBadge).setInvisible()
            } else {
                findViewById<ImageView>(ViewIds.cloneBadge).setInvisible()

                if (item.trackModel.isCutoff) {
                    findViewById<ImageView>(ViewIds.cutoffBadge).show()
                } else {
                    findViewById<ImageView>(ViewIds.cutoffBadge).setInvisible()
                }
            }

            // A selected cell gets full opacity and the selection mark, and its index is hidden.
            // The first matching trackType check then chooses between lock, edit and duration, so
            // order matters: a locked type shows the lock even if it is also selectable.
            if (isSelected) {
                findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).alpha = 1f

                findViewById<ImageView>(ViewIds.iv_selected).show()
                tvIndex.setInvisible()

                if (item.trackModel.trackType.locked) {
                    findViewById<ImageView>(ViewIds.iv_lock).show()
                    findViewById<ImageView>(ViewIds.iv_edit).setInvisible()
                    tvDuration.show()
                    findViewById<TextView>(ViewIds.tv_edit).setInvisible()
                } else if (item.trackModel.trackType.selectable) {
                    findViewById<ImageView>(ViewIds.iv_edit).show()
                    findViewById<ImageView>(ViewIds.iv_lock).setInvisible()
                    tvDuration.setInvisible()
                    findViewById<TextView>(ViewIds.tv_edit).show()
                } else if (item.trackModel.trackType.shareChildCutoff(item.trackModel)) {
                    findViewById<ImageView>(ViewIds.iv_edit).show()
                    findViewById<ImageView>(ViewIds.iv_lock).setInvisible()
                    tvDuration.setInvisible()
                    findViewById<TextView>(ViewIds.tv_edit).show()
                } else if (item.trackModel.trackType.shareChild) {
                    findViewById<ImageView>(ViewIds.iv_edit).setInvisible()
                    findViewById<TextView>(ViewIds.tv_edit).setInvisible()
                    findViewById<ImageView>(ViewIds.iv_lock).setInvisible()
                    tvDuration.show()

                    tvIndex.show()
                }
                findViewById<ImageView>(ViewIds.speedBadge).setGone()
            } else {
                // An unselected cell shows the speed badge only for non-SHARED tracks whose speed
                // differs from 1f or that play back. For example, speed 2f on a normal track shows
                // the badge, while speed 1f with playBack false hides it.
                val hasSpeedBadge = ((item.trackModel.trackType !is TrackType.SHARED)
                        && (item.trackModel.speed != 1f || item.trackModel.playBack))

                if (hasSpeedBadge) {
                    findViewById<ImageView>(ViewIds.speedBadge).show()
                } else {
                    findViewById<ImageView>(ViewIds.speedBadge).setGone()
                }

                tvDuration.show()
                findViewById<TextView>(ViewIds.tv_edit).setInvisible()

                // Locked tracks swap the index for the lock icon. The edit icon stays hidden
                // either way while the cell is unselected.
                if (item.trackModel.trackType.locked) {
                    findViewById<ImageView>(ViewIds.iv_lock).show()
                    tvIndex.setInvisible()
                    findViewById<ImageView>(ViewIds.iv_edit).setInvisible()
                } else {
                    tvIndex.show()
                    findViewById<ImageView>(ViewIds.iv_lock).setInvisible()
                    findViewById<ImageView>(ViewIds.iv_edit).setInvisible()
                }

                // Unselected cells are dimmed, and shared children more so than other tracks (0.4
                // against 0.5 alpha).
                findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).alpha = if (item.trackModel.trackType.shareChild) 0.4f else 0.5f
                findViewById<ImageView>(ViewIds.iv_selected).setInvisible()
            }
        }
    }

    companion object {
        /** The click mapper's step: a click on the slot stands for its holder. */
        fun mapToHolder(holder: TemplateMediaViewHolder, unit: Unit): TemplateMediaViewHolder = holder

        fun create(
            parent: ViewGroup,
            requestManager: RequestManager
        ): TemplateMediaViewHolder =
            TemplateMediaViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_template_media_item, parent, false),
                requestManager
            ).apply {
                // Each click on the item view is mapped to this holder, cast to match the
                // subject's element type and pushed into clickSubject. The adapter subscribes to
                // that subject in onCreateViewHolder.
                itemView.clicks()
                    .map(EditUnitFunction(this))
                    .cast(RecyclerView.ViewHolder::class.java)
                    .subscribe(clickSubject)
            }
    }
}
