/*
 * Shows background categories in a RecyclerView with stable ids taken from each category's id.
 * Every holder's clicks are forwarded into one shared subject that outside subscribers observe.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.presentation.viewmodel.BackgroundViewModel
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class BackgroundImageCategoryAdapter : BaseListAdapter<BackgroundViewModel.CategoryItem, BackgroundCategoryViewHolder>() {

    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    /**
     * A missing list or an out-of-range position yields -1 instead of throwing.
     */
    override fun getItemId(i: Int): Long = getItems()?.getOrNull(i)?.category?.id ?: -1L

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BackgroundCategoryViewHolder {
        return BackgroundCategoryViewHolder.create(parent).apply {
            subject.subscribe(clickSubject)
        }
    }

    override fun onBindViewHolder(holder: BackgroundCategoryViewHolder, i: Int) {
        getItems()?.getOrNull(i)?.let(holder::bind)
    }
}
