/*
 * Shows picture-in-picture clips as numbered thumbnails with a selection marker and reports row
 * clicks. Each holder turns clicks on its view into emissions of itself on its own subject, and
 * onCreateViewHolder chains that subject into the adapter's clickRelay, so one subscription to the
 * adapter receives clicked holders from every row. Binding reads the adapter's items by position,
 * loads the thumbnail with the supplied Glide RequestManager and writes the 1-based order number.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import unnamed.BaseListAdapter

class PipArrangeListAdapter(
    private val requestManager: RequestManager
) : BaseListAdapter<PipArrangeListAdapter.PipArrangeData, PipArrangeListAdapter.PipArrangeViewHolder>() {
    /**
     * Emits the holder of each clicked row; as a PublishSubject it delivers only clicks made after
     * a subscriber attaches.
     */
    val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    @Keep
    data class PipArrangeData(
        val trimId: Int,
        val thumbnail: Bitmap?,
        var isSelected: Boolean
    )

    override fun onBindViewHolder(holder: PipArrangeViewHolder, position: Int) {
        // While items is null nothing is bound and the holder keeps its previous content.
        items?.let {
            holder.bind(it[position], requestManager, position)
        }
    }


    class PipArrangeViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

        init {
            // Each click on the item emits this holder
            itemView.clicks()
                .map(PipArrangeUnitCallback(this))
                .cast(RecyclerView.ViewHolder::class.java)
                .subscribe(clickRelay)
        }

        companion object {
            /** The click mapper's step: a click on the row stands for its holder. */
            @JvmStatic
            fun handleClick(holder: PipArrangeViewHolder, unit: Unit): PipArrangeViewHolder = holder

            fun create(parent: ViewGroup): PipArrangeViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)

                return layoutInflater.inflate(R.layout.vh_pip_arrange, parent, false)
                    .run {
                        PipArrangeViewHolder(this)
                    }
            }
        }

        fun bind(data: PipArrangeData, requestManager: RequestManager, position: Int) {
            // A null or failing thumbnail falls back to the clip error drawable.
            requestManager.load(data.thumbnail).error(R.drawable.img_common_clip_error)
                .into(itemView.findViewById<ImageView>(ViewIds.thumbnail_view))
            if (data.isSelected) {
                itemView.findViewById<ImageView>(ViewIds.select_view).show()
            } else {
                itemView.findViewById<ImageView>(ViewIds.select_view).setGone()
            }
            // The label is the bind position plus one, e.g. position 0 shows 1, so rows that move
            // need rebinding to renumber.
            itemView.findViewById<TextView>(ViewIds.count).text = "${position + 1}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PipArrangeViewHolder {
        return PipArrangeViewHolder.create(parent)
            .apply {
                this.clickRelay.subscribe(this@PipArrangeListAdapter.clickRelay)
            }
    }

    override fun getItemId(position: Int): Long {
        // Uses trimId as the row id, or -1 while items is null.
        return items?.get(position)?.trimId?.toLong() ?: -1
    }
}
