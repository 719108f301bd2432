/*
 * Lists favorite menu items. Each item's stable id is its type ordinal, and the clicks of every
 * created holder feed one shared bindSubject.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class StoreItemAdapter : BaseListAdapter<FavoritePanelViewModel.FavoriteMenuItem, FavoriteMenuViewHolder>() {
    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: FavoriteMenuViewHolder, position: Int) {
        items?.getOrNull(position)?.let {
            holder.bind(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): FavoriteMenuViewHolder {
        val holder = FavoriteMenuViewHolder.create(parent)
        // Subscribed once per created holder, not once per bind, so reused holders keep a single
        // subscription.
        holder.getClicks().subscribe(bindSubject)
        return holder
    }

    val bindSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    override fun getItemId(position: Int): Long {
        // Positions with no item get -1.
        return items?.getOrNull(position)?.type?.ordinal?.toLong() ?: -1L
    }
}
