/*
 * Binds a PipOption to a list row and exposes taps on the row as a stream. Each holder feeds its
 * item-view clicks, observed on the main thread, into its own clicks subject. bind sets the label,
 * loads the icon through the given Glide RequestManager, and sets visibility and alpha from the
 * selected flag and, for masks, from mask support.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show

class PipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * A PublishSubject replays nothing, so subscribers see only clicks made after they subscribe.
     */
    val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Each click on the item view emits this holder
        itemView.clicks().observeOn(AndroidSchedulers.mainThread()).map(PipEditorUnitCallback(this)).cast(RecyclerView.ViewHolder::class.java).subscribe(clicks)
    }

    /**
     * Later steps override earlier ones. A selected but unsupported mask first gets name alpha
     * 1.0, then 0.2 from the mask block below.
     */
    fun bind(data: PipOption, requestManager: RequestManager) {
        itemView.findViewById<TextView>(ViewIds.name_tv).text = data.name
        requestManager.load(data.drawableId).into(itemView.findViewById<ImageView>(ViewIds.thumbnailView))

        if (data.selected) {
            itemView.findViewById<ImageView>(ViewIds.selectView).show()
            itemView.findViewById<ImageView>(ViewIds.thumbnailView).alpha = 1.0f
            itemView.findViewById<TextView>(ViewIds.name_tv).alpha = 1.0f
        } else {
            itemView.findViewById<ImageView>(ViewIds.selectView).setGone()
            itemView.findViewById<TextView>(ViewIds.name_tv).alpha = 0.4f
            // Only Mask thumbnails dim when unselected. This branch leaves a Blend thumbnail's
            // alpha at whatever value it was last given.
            if (data is PipOption.Mask) itemView.findViewById<ImageView>(ViewIds.thumbnailView).alpha = 0.4f
        }

        (data as? PipOption.Mask)?.let { pipMask ->
            if (pipMask.type.support()) itemView.findViewById<RoundedConstraintLayout>(ViewIds.thumbnailBackgroundView).alpha = 1.0f
            else {
                // An unsupported mask dims its background to 0.4 whether or not it is selected;
                // Blend rows never touch this alpha.
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.thumbnailBackgroundView).alpha = 0.4f
                itemView.findViewById<TextView>(ViewIds.name_tv).alpha = 0.2f
            }
        }
    }

    companion object {
        /** The click mapper's step: a click on the option stands for its holder. */
        @JvmStatic
        fun selfMapper(holder: PipViewHolder, unit: Unit): PipViewHolder = holder

        fun create(parent: ViewGroup, @LayoutRes layoutId: Int): PipViewHolder {
            // attachToRoot is false because RecyclerView attaches the holder's view itself.
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return PipViewHolder(view)
        }
    }
}
