/*
 * Turns a list of BackgroundViewData into rows of several holder kinds, chosen by each item's type
 * value, and forwards the holders' event streams into three adapter-level subjects that callers
 * subscribe to. onCreateViewHolder reads the view type that getItemViewType derives from the
 * current list and picks the holder to create. selectedPosition is shared state:
 * updateSelectedPosition changes it and notifies the affected rows, and onBindViewHolder then
 * compares it with the bound position to mark the one selected row. showLabels is applied once,
 * when each label-bearing holder is created.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.BackgroundType
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.FontTextView
import com.quavetia.stuckyi.extension.setGone

class BackgroundListAdapter(
    private val requestManager: RequestManager,
    private var showLabels: Boolean = true,
    private var useStableIds: Boolean = true,
) : BaseListAdapter<BackgroundViewData, SubjectViewHolder2>() {

    /**
     * Receives the attachSubject events of holders created for the NONE, BLUR, COLOR, PATTERN,
     * IMPORT, GRADIENT and COLOR_PICKER types.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Fed only by the detachSubject of COLOR holders.
     */
    val colorSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Fed only by the deleteClicks of IMPORT holders.
     */
    val importSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * NO_POSITION means no row is selected. onBindViewHolder compares this value with each bound
     * position.
     */
    var selectedPosition = RecyclerView.NO_POSITION

    init {
        // Stable ids are on only when useStableIds is true. Otherwise getItemId returns the type
        // value, so two items of the same type report the same id.
        setHasStableIds(useStableIds)
    }

    override fun onBindViewHolder(holder: SubjectViewHolder2, position: Int) {
        // A negative position would index currentList out of range, so it binds nothing.
        if (position < 0) return

        currentList?.let {
            // The third argument is true for exactly the row whose position equals
            // selectedPosition.
            holder.bind(it[position], requestManager, selectedPosition == position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder2 {
        return when (viewType) {
            BackgroundType.NONE.value -> {
                BackgroundNoneViewHolder.create(parent).apply {
                    // A Subject is also an Observer, so subscribing it here makes clickSubject
                    // re-emit every event this holder emits.
                    attachSubject.subscribe(clickSubject)

                    // showLabels is read only at creation, so holders that already exist keep
                    // their label state.
                    if (!showLabels) {
                        itemView.findViewById<FontTextView>(ViewIds.textView).setGone()
                    }
                }
            }
            BackgroundType.BLUR.value -> {
                BackgroundViewHolder.create(parent).apply {
                    attachSubject.subscribe(clickSubject)

                    if (!showLabels) {
                        itemView.findViewById<FontTextView>(ViewIds.textView).setGone()
                    }
                }
            }
            BackgroundType.COLOR.value -> {
                BackgroundColorViewHolder.create(parent).apply {
                    attachSubject.subscribe(clickSubject)
                    // COLOR holders feed two streams: attach events go to clickSubject and detach
                    // events go to colorSubject.
                    detachSubject.subscribe(colorSubject)

                    if (!showLabels) {
                        itemView.findViewById<FontTextView>(ViewIds.textView).setGone()
                    }
                }
            }
            BackgroundType.PATTERN.value -> {
                BackgroundPatternViewHolder.create(parent).apply {
                    attachSubject.subscribe(clickSubject)

                    if (!showLabels) {
                        itemView.findViewById<FontTextView>(ViewIds.textView).setGone()
                    }
                }
            }
            BackgroundType.IMPORT.value -> BackgroundImportViewHolder2.create(parent).apply {
                attachSubject.subscribe(clickSubject)
                deleteClicks.subscribe(importSubject)

                if (!showLabels) {
                    itemView.findViewById<FontTextView>(ViewIds.textView).setGone()
                }
            }
            BackgroundType.GRADIENT.value -> BackgroundGradientHolder.create(parent).apply {
                attachSubject.subscribe(clickSubject)

                if (!showLabels) {
                    itemView.findViewById<FontTextView>(ViewIds.textView).setGone()
                }
            }
            // The color picker holder is wired for clicks, but its label is never hidden.
            BackgroundType.COLOR_PICKER.value -> ColorPickerAddViewHolder.create(parent).apply {
                attachSubject.subscribe(clickSubject)
            }
            // Dividers, and the None holder made for unknown types, are subscribed to no subject,
            // so events from them reach no adapter stream.
            BackgroundType.COLOR_DIVIDER.value -> ColorDividerViewHolder.create(parent)
            else -> BackgroundNoneViewHolder.create(parent)
        }
    }

    fun updateSelectedPosition(position: Int) {
        // A negative position clears the selection and rebinds the previously selected row.
        if (position < 0) {
            val clearedPosition = selectedPosition
            selectedPosition = RecyclerView.NO_POSITION
            // Only a real row, at index 0 or above, is rebound. This skips the notify when nothing
            // was selected.
            if (clearedPosition > RecyclerView.NO_POSITION) {
                notifyItemChanged(clearedPosition)
            }
            return
        }

        // Example: when the selection moves from 2 to 5, rows 2 and 5 are both notified, so both
        // rebind with the new selected flag. Selecting the same row again notifies it twice.
        val prevPosition = selectedPosition
        selectedPosition = position
        if (prevPosition > RecyclerView.NO_POSITION) {
            notifyItemChanged(prevPosition)
        }
        if (selectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition)
        }
    }

    override fun getItemId(position: Int): Long {
        if (position < 0) {
            return RecyclerView.NO_ID
        }

        return currentList?.let {
            // With stable ids on, an item with data id 7 reports 7L.
            if (useStableIds) it[position].data.id.toLong() else it[position].data.type.value.toLong()
        } ?: RecyclerView.NO_ID
    }

    override fun getItemViewType(position: Int): Int {
        if (position < 0) {
            // Negative positions and a null list both report NO_POSITION as the view type.
            return RecyclerView.NO_POSITION
        }

        return currentList?.run {
            // This type value is the same key that onCreateViewHolder matches against
            // BackgroundType values.
            this[position].data.type.value
        } ?: RecyclerView.NO_POSITION
    }
}
