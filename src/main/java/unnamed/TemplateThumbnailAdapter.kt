package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The ratio row of the ratio menu: one thumbnail per [RatioItem], one of them marked selected;
 * a tap on a row comes out of [click] as its holder.
 */
class TemplateThumbnailAdapter(private val requestManager: RequestManager) : BaseListAdapter<RatioItem, RatioItemViewHolder>() {

    val click: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /** -1 means no row is selected. */
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatioItemViewHolder =
        RatioItemViewHolder.create(parent).apply { clickSubject.subscribe(click) }

    override fun onBindViewHolder(holder: RatioItemViewHolder, position: Int) {
        items?.let { holder.bind(it[position], requestManager, selectedPosition == position) }
    }

    fun setSelectedPosition(position: Int) {
        val oldSelection = selectedPosition
        selectedPosition = position
        if (oldSelection > -1) notifyItemChanged(oldSelection)
        notifyItemChanged(selectedPosition)
    }
}
