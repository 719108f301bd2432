/*
 * RecyclerView list adapter for VoiceChangerCategoryModel rows, diffed by ItemDiffCallback. Every
 * row is bound with the view model, lifecycle owner and fromPage value given at construction.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter

class FeedAdapter(
    private val viewModel: ContentsViewModel,
    private val lifecycleOwner: LifecycleOwner,
    private val fromPage: String
) : ListAdapter<VoiceChangerCategoryModel, CategoryViewHolder>(ItemDiffCallback.create()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // attachToParent is false because RecyclerView attaches the row view itself.
        val layoutBinding = CategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(layoutBinding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, viewModel, lifecycleOwner, fromPage)
    }
}
