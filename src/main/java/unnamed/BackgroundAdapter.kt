/*
 * Backs a RecyclerView list of background items, binding each row through a view holder with a
 * Glide request manager. Selection and highlight are stored as item ids rather than positions, so
 * any change to them redraws the whole list, and each bind compares the row's id against them.
 * Clicks from every holder created here are forwarded into two adapter-level subjects, so callers
 * subscribe once.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.media.model.BackgroundImport

class BackgroundAdapter(
    private val requestManager: RequestManager,
    private var stableIds: Boolean = true,
) : BaseListAdapter<BackgroundViewData, BackgroundImportViewHolder>() {

    val itemSelectSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    val itemInfoSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * -1 means nothing is selected, and any out-of-range position passed to selectItem resets it
     * to this value.
     */
    private var selectedId: Int = -1
    private var highlightedId: Int = -1

    /**
     * This is read once at construction and fixes which bind path onBindViewHolder uses for the
     * adapter's whole life.
     */
    private val extendedMode = DebugSettings.isNeverDebug()

    /**
     * Updates every BackgroundImport row whose item id matches, clearing its loading flag and
     * storing the result, then redraws only those rows. Other rows and a null list are left
     * untouched.
     */
    fun finishDownload(id: Int, downloaded: Boolean) {
        currentList?.forEachIndexed { index, item ->
            (item.data as? BackgroundImport)?.takeIf {
                item.id == id
            }?.apply {
                isLoading = false
                isDownloaded = downloaded
                notifyItemChanged(index)
            }
        }
    }

    fun startLoading(id: Int) {
        currentList?.forEachIndexed { index, item ->
            (item.data as? BackgroundImport)?.takeIf {
                item.id == id
            }?.apply {
                isLoading = true
                notifyItemChanged(index)
            }
        }
    }

    fun getSelectedId(): Int = selectedId

    /**
     * The position becomes an item id at call time. For example, position 3 in a 3-item list is
     * out of range and clears the highlight to -1. A full redraw is needed because the previously
     * highlighted row's position is not kept.
     */
    fun highlightItem(position: Int) {
        currentList?.apply {
            if (position < 0 || position >= size) {
                highlightedId = -1
                notifyDataSetChanged()
                return
            }
            highlightedId = get(position).id
            notifyDataSetChanged()
        }
    }

    fun selectItem(position: Int) {
        currentList?.apply {
            if (position < 0 || position >= size) {
                selectedId = -1
                notifyDataSetChanged()
                return
            }

            selectedId = get(position).id
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: BackgroundImportViewHolder, position: Int) {
        if (position < 0) return
        currentList?.apply {
            // The highlight state reaches the holder only through bind, so highlightItem shows
            // only in extended mode.
            if (extendedMode) {
                holder.bind(
                    get(position),
                    requestManager,
                    selectedId == get(position).id,
                    highlightedId == get(position).id
                )
            } else {
                holder.bindContent(
                    get(position),
                    requestManager,
                    selectedId == get(position).id
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundImportViewHolder {
        return BackgroundImportViewHolder.create(parent).apply {
            // itemSelectSubject receives each holder's select events, and itemInfoSubject receives
            // each holder's delete events.
            this.selectSubject.subscribe(itemSelectSubject)
            this.deleteSubject.subscribe(itemInfoSubject)
        }
    }

    /**
     * With stable ids the value is the data id. Otherwise it is the data type's value, so rows of
     * one type share an id. A negative position or a null list gives -1.
     */
    override fun getItemId(position: Int): Long {
        return (currentList?.run {
            when {
                position < 0 -> -1L
                stableIds -> get(position).data.id.toLong()
                else -> get(position).data.type.value.toLong()
            }
        }) ?: -1
    }

    override fun getItemViewType(position: Int): Int {
        return currentList?.run {
            if (position < 0) {
                -1
            } else {
                get(position).data.type.value
            }
        } ?: -1
    }

    /**
     * This runs after the property initializers, before the adapter can be attached, because
     * RecyclerView rejects changing this flag once the adapter has observers.
     */
    init {
        setHasStableIds(stableIds)
    }
}
