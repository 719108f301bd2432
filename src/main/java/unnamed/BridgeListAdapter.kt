package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.presentation.loader.LoaderItem.BridgeEntry
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The grid of one bridge category (BridgeListFragment). Each row is a BridgeViewHolder; the
 * holders' user events are merged into the adapter's streams, which carry the holder so the page
 * can look the item up by its adapter position.
 *
 * @param downloadInBackground handed to every holder: when true a click does not show the
 * holder's download spinner (the page selects the clip at once and downloads it aside).
 */
class BridgeListAdapter(
    private val requestManager: RequestManager,
    private val downloadInBackground: Boolean,
) : RecyclerView.Adapter<BridgeViewHolder>() {

    var items: MutableList<BridgeEntry>? = null
        private set

    private val clickSubject: Subject<ListViewClickEvent> = PublishSubject.create()
    private val previewClickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    private val longClickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    private val favoriteClickSubject: Subject<Pair<Boolean, RecyclerView.ViewHolder>> = PublishSubject.create()
    private val holderDisposables = CompositeDisposable()

    /** A tap on an item. */
    val click: Observable<ListViewClickEvent> = clickSubject

    /** A tap on the item's preview button. */
    val previewClick: Observable<RecyclerView.ViewHolder> = previewClickSubject

    /** A long press on an item (toggles its favourite state). */
    val longClick: Observable<RecyclerView.ViewHolder> = longClickSubject

    /** The favourite star: the new state and the holder. */
    val favoriteClick: Observable<Pair<Boolean, RecyclerView.ViewHolder>> = favoriteClickSubject

    init {
        setHasStableIds(true)
    }

    fun setItems(list: List<BridgeEntry>) {
        items = list.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun getItemId(position: Int): Long = items?.getOrNull(position)?.stableId ?: RecyclerView.NO_ID

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BridgeViewHolder {
        val holder = BridgeViewHolder.create(parent, downloadInBackground)
        holderDisposables.add(holder.itemClicks.subscribe(clickSubject::onNext))
        holderDisposables.add(holder.previewClicks.subscribe(previewClickSubject::onNext))
        holderDisposables.add(holder.holderClicks.subscribe(longClickSubject::onNext))
        holderDisposables.add(holder.favoriteToggles.subscribe(favoriteClickSubject::onNext))
        return holder
    }

    override fun onBindViewHolder(holder: BridgeViewHolder, position: Int) {
        val item = items?.getOrNull(position) ?: return
        holder.bind(item, requestManager)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        holderDisposables.clear()
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
