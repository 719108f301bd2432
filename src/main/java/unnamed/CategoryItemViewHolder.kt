/*
 * The holder keeps the bound CategoryModel in item; bind replaces it and redraws the row. The
 * click stream reads item at tap time, so a recycled holder reports its current category.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * One sound category in the audio list's row of categories: its thumbnail and title. A tap
 * emits the category bound last.
 */
class CategoryItemViewHolder(
    private val binding: ItemAudioCategoryItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Null until the first bind.
     */
    private var item: CategoryModel? = null

    val clickSubject: Subject<CategoryModel> = PublishSubject.create()

    init {
        // Taps before any bind are filtered out, so the map's item!! cannot see null.
        itemView.clicks()
            .filter { item != null }
            .map { item!! }
            .subscribe(clickSubject)
    }

    fun bind(item: CategoryModel, requestManager: RequestManager) {
        this.item = item
        binding.titleText.text = item.title
        requestManager.load(item.thumbnailUrl).into(binding.thumbnailImage)
        // Mirrors the model's flag onto the row, so selected-state drawables follow it.
        itemView.isSelected = item.isSelected
    }

    companion object {
        fun create(parent: ViewGroup): CategoryItemViewHolder =
            CategoryItemViewHolder(
                ItemAudioCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
    }
}
