/*
 * Backs a RecyclerView list of decoration trims, each shown as a row with a video thumbnail and
 * its text. Trims live in a mutable list that addTrim re-sorts by start time and screen position,
 * while updateTrim swaps a row in place by id. The selection is held as an id; setting it
 * refreshes the old and new rows and caches the matching trim, which clearSelectionIfOutside later
 * checks against a playback time. Each holder turns row clicks into its own relay, and every
 * holder's relay feeds the adapter's single clickRelay.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import com.bumptech.glide.request.RequestOptions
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
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.fendezo.vitacn.R


/**
 * mediaInfoFinder maps a trim's start time to playback info for the row thumbnail; a null result
 * leaves the thumbnail cleared.
 */
class DecorationTrimAdapter(
    private val requestManager: RequestManager,
    private val mediaInfoFinder: (startPresentationTimeUs: Long) -> MediaPlayInfo?
) :
    RecyclerView.Adapter<DecorationTrimAdapter.DecorationTrimViewHolder>() {

    /**
     * Cache of the trim matching selectedId, kept in step by the selectedId setter so
     * clearSelectionIfOutside need not search the list.
     */
    private var selectedTrim: DecorationTrim? = null

    var selectedId: Int? = null
        set(value) {
            // The previous row is notified first so its highlight is dropped even when the new id
            // matches nothing.
            val oldId = field
            field = value
            if (oldId != null) {
                val index = trims.indexOfFirst { it.id == oldId }
                if (index >= 0) {
                    notifyItemChanged(index)
                }
            }
            // Reads the value just stored. A null id, or one not in trims, falls to the else
            // branch, which redraws every row and drops the cached trim.
            val index = trims.indexOfFirst { selectedId != null && it.id == selectedId }
            if (index >= 0) {
                notifyItemChanged(index)
                selectedTrim = trims[index]
            } else {
                notifyDataSetChanged()
                selectedTrim = null
            }
        }

    /**
     * Only addTrim keeps this list in compareTrims order; writing to it directly skips that sort.
     */
    val trims = mutableListOf<DecorationTrim>()

    // Orders by start time, then by vertical and horizontal position on screen.
    private fun compareTrims(a: DecorationTrim, b: DecorationTrim): Int {
        if (a.anchor.startPresentationTimeUsInWorld != b.anchor.startPresentationTimeUsInWorld) {
            return a.anchor.startPresentationTimeUsInWorld.compareTo(b.anchor.startPresentationTimeUsInWorld)
        }

        val displayObjectA = a.source.displayObject
        val displayObjectB = b.source.displayObject
        return when {
            displayObjectA.normalizedCenterY < displayObjectB.normalizedCenterY -> -1
            displayObjectA.normalizedCenterY == displayObjectB.normalizedCenterY -> when {
                displayObjectA.normalizedCenterX == displayObjectB.normalizedCenterX -> 0
                // With equal start and Y, the larger X sorts first: A.x=0.2 and B.x=0.6 return 1,
                // so B comes before A.
                displayObjectA.normalizedCenterX < displayObjectB.normalizedCenterX -> 1
                else -> -1
            }
            else -> 1
        }
    }

    fun addTrim(trim: DecorationTrim) {
        trims.add(trim)
        // The whole list is re-sorted after each add, and no notify call is made here, so the
        // caller must refresh the view.
        trims.sortWith { a, b -> compareTrims(a, b) }
    }

    fun clearSelectionIfOutside(timeUs: Long) {
        val selectedTrim = selectedTrim ?: return
        // Clearing goes through the selectedId setter so the row highlight and the cached trim are
        // both reset.
        if (!selectedTrim.anchor.contains(timeUs)) {
            selectedId = null
        }
    }

    fun updateTrim(item: DecorationTrim) {
        // Matches by id; an item whose id is not in trims is ignored.
        val index = trims.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            trims[index] = item
            notifyItemChanged(index)
        }
    }

    // Emits the view holder whose item view was clicked.
    val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DecorationTrimViewHolder {
        return DecorationTrimViewHolder.create(parent, requestManager, mediaInfoFinder).also {
            // Forwards every click from this holder into the adapter-level relay.
            it.clickRelay.subscribe(clickRelay)
        }
    }

    override fun getItemCount(): Int = trims.size

    override fun onBindViewHolder(holder: DecorationTrimViewHolder, position: Int) {
        val trim = trims[position]
        holder.bind(trim, (selectedId != null && trim.id == selectedId))
    }

    /**
     * With stable ids turned on, each trim id is expected to be unique within the list.
     */
    override fun getItemId(position: Int): Long = trims[position].id.toLong()

    init {
        setHasStableIds(true)
    }

    class DecorationTrimViewHolder(
        itemView: View,
        private val requestManager: RequestManager,
        private val mediaInfoFinder: (startPresentationTimeUs: Long) -> MediaPlayInfo?
    ) : RecyclerView.ViewHolder(itemView) {

        companion object {
            /** The click mapper's step: a click on the row stands for its holder. */
            fun bindClick(holder: DecorationTrimViewHolder, unit: Unit): DecorationTrimViewHolder = holder

            fun create(
                parent: ViewGroup,
                requestManager: RequestManager,
                mediaInfoFinder: (startPresentationTimeUs: Long) -> MediaPlayInfo?
            ): DecorationTrimViewHolder =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_template_text_item, parent, false)
                    .run {
                        DecorationTrimViewHolder(this, requestManager, mediaInfoFinder).apply {
                            // Each click on the row is mapped to this holder and pushed into the
                            // holder's own relay.
                            itemView.clicks()
                                .map(EditAssignFunction(this))
                                .cast(RecyclerView.ViewHolder::class.java)
                                .subscribe(clickRelay)
                        }
                    }
        }

        fun setTrim(trim: DecorationTrim) {}

        val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

        fun bind(info: DecorationTrim, isSelected: Boolean) {
            setTrim(info)
            itemView.run {
                // The thumbnail load starts only when the finder returns info for the trim's start
                // time. Otherwise any earlier load into thumb_iv is cleared.
                mediaInfoFinder(info.anchor.startPresentationTimeUsInWorld)?.let { info ->
                    requestManager.load(FileUri.getOrCreate(info.videoResolution.srcFilePath).uri)
                        .apply(RequestOptions().frame(1000L))
                        .centerCrop()
                        .into(findViewById<ImageView>(ViewIds.thumb_iv))
                } ?: requestManager.clear(findViewById<ImageView>(ViewIds.thumb_iv))

                findViewById<TextView>(ViewIds.tv_text).apply {
                    // The cast assumes the trim's decoration item is a DecorationTextItem; any
                    // other type throws ClassCastException here.
                    text = with(info.source.decorationItem as DecorationTextItem) {
                        text
                    }
                }

                // Selected rows are fully opaque and swap the text for the edit and selected
                // markers; unselected rows are half transparent and show only the text.
                if (isSelected) {
                    findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).apply {
                        alpha = 1.0f
                    }
                    findViewById<ImageView>(ViewIds.iv_selected).apply { this.show() }
                    findViewById<ImageView>(ViewIds.iv_edit).apply { this.show() }
                    findViewById<TextView>(ViewIds.tv_edit).apply { this.show() }
                    findViewById<TextView>(ViewIds.tv_text).apply { this.setInvisible() }
                } else {
                    findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).apply {
                        alpha = 0.5f
                    }
                    findViewById<TextView>(ViewIds.tv_edit).apply { this.setInvisible() }
                    findViewById<ImageView>(ViewIds.iv_edit).apply { this.setInvisible() }
                    findViewById<ImageView>(ViewIds.iv_selected).apply { this.setInvisible() }
                    findViewById<TextView>(ViewIds.tv_text).apply { this.show() }
                }
            }
        }
    }
}
