package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The filter menu's list of filters: one StickerViewHolder a filter, the selected one framed. A tap
 * puts the row in its loading state (StickerViewHolder) and is published through [itemClicks]; the
 * menu then downloads the filter and reports the end with [onDownloadFinished].
 */
class SpecialFilterAdapter(private val requestManager: RequestManager) :
    BaseListAdapter<FilterViewItem, StickerViewHolder>() {

    private val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    private val longClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /** Position of the selected filter, -1 for none. */
    private var selectedPosition = -1

    /** Position marked by the debug search, -1 for none. */
    private var highlightedPosition = -1

    fun itemClicks(): Observable<RecyclerView.ViewHolder> = clicks

    fun itemLongClicks(): Observable<RecyclerView.ViewHolder> = longClicks

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        return StickerViewHolder.create(parent).apply {
            selectClicks.subscribe(clicks)
            longClicks.subscribe(this@SpecialFilterAdapter.longClicks)
        }
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        val item = getItems()?.getOrNull(position) ?: return
        holder.bindAll(
            item,
            requestManager,
            position == selectedPosition,
            position == highlightedPosition
        )
    }

    /** Frames the filter at [position] (-1: none) and unframes the one before. */
    fun select(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        getItems()?.forEachIndexed { index, item -> item.isItemSelected = index == position }
        if (previous >= 0) notifyItemChanged(previous)
        if (position >= 0) notifyItemChanged(position)
    }

    /** The filter at [position] is being downloaded: its row shows the spinner. */
    fun setLoading(position: Int) {
        val item = getItems()?.getOrNull(position) ?: return
        // FilterViewItem's isSelected writes the loading flag the row reads as isHidden.
        item.isSelected = true
        notifyItemChanged(position)
    }

    /**
     * The download of the filter at [position] ended: the spinner stops; [success] marks it
     * downloaded (else its download badge shows again). [intensityEnabled] is whether its strength
     * can be set (the menu shows the slider for it).
     */
    fun onDownloadFinished(position: Int, success: Boolean, intensityEnabled: Boolean) {
        val item = getItems()?.getOrNull(position) ?: return
        // isSelected clears the loading flag; isHidden writes the downloaded flag (read as isSelected).
        item.isSelected = false
        item.isHidden = success
        notifyItemChanged(position)
    }

    /** Marks the filter at [position] in the debug view (the debug id search found it). */
    fun highlight(position: Int) {
        val previous = highlightedPosition
        highlightedPosition = position
        if (previous >= 0) notifyItemChanged(previous)
        if (position >= 0) notifyItemChanged(position)
    }
}
