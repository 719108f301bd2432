/*
 * Shows a list of text expression items. An entry equal to ExpressionItem.empty becomes a MORE row
 * and every other entry becomes a FONT row. Every holder created here has its event stream
 * subscribed into one shared holderEvents subject, which callers read through getHolderEvents. Row
 * ids come from expressionId, because stable ids are switched on at construction.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject

class FontListAdapter(private val requestManager: RequestManager) : BaseListAdapter<ExpressionItem.TextExpressionItem, RecyclerView.ViewHolder>() {

    /**
     * A PublishSubject, so a subscriber sees only holder events that happen after it subscribes.
     */
    private val holderEvents: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    enum class ViewType {
        FONT,
        MORE
    }

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The id is -1 only when no list has been set.
        return currentList?.get(position)?.expressionId ?: -1
    }

    /**
     * When no list is set or the position is out of range, this falls back to the FONT type.
     */
    override fun getItemViewType(position: Int): Int {
        currentList?.getOrNull(position)?.let {
            return when {
                // The ExpressionItem.empty entry is shown as the MORE row.
                it == ExpressionItem.empty -> ViewType.MORE
                else -> ViewType.FONT
            }.ordinal
        }
        return ViewType.FONT.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        currentList?.let {
            // Only ThumbnailViewHolder rows receive data; the MORE row's holder is left unbound.
            when (holder) {
                is ThumbnailViewHolder -> holder.bind(it[position], requestManager)
            }
        }
    }

    /**
     * Any viewType other than the FONT ordinal, including MORE, creates a SimpleViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.FONT.ordinal -> ThumbnailViewHolder.createViewHolder(parent)
                .also {
                    it.subject
                        .subscribe(holderEvents)
                }
            else -> SimpleViewHolder.create(parent)
                .also {
                    it.clicks
                        .subscribe(holderEvents)
                }
        }
    }

    fun getHolderEvents(): Subject<RecyclerView.ViewHolder> = holderEvents

    /** The fonts shown, in order; null before a list is set. */
    val currentItems: List<ExpressionItem.TextExpressionItem>?
        get() = items
}
