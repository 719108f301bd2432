/*
 * Shows template thumbnails in a RecyclerView. TemplateThumbnailDiff decides which rows changed
 * when a new list is submitted. Each holder is bound with its model plus the whole current list,
 * the source id, the Glide request manager, the view model and the lifecycle owner.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.RequestManager

class ItemAdapter(
    private val viewModel: TemplateListViewModel,
    private val requestManager: RequestManager,
    private val lifecycleOwner: LifecycleOwner,
    private val sourceId: Long
) : ListAdapter<TemplateThumbnailModel, TemplateThumbnailViewHolder>(
    TemplateThumbnailDiff.create()
) {
    override fun onBindViewHolder(holder: TemplateThumbnailViewHolder, position: Int) {
        holder.bind(getItem(position), currentList, sourceId, requestManager, viewModel, lifecycleOwner)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateThumbnailViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToParent is false because RecyclerView attaches rows itself.
        val binding = ItemTemplateThumbnailBinding.inflate(inflater, parent, false)

        return TemplateThumbnailViewHolder(binding)
    }
}
