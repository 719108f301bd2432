package unnamed

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager

class PagedBackgroundAdapter(
    private val viewModel: TemplateListViewModel,
    private val requestManager: RequestManager,
    private val lifecycleOwner: LifecycleOwner,
) : ListAdapter<TemplateListItem, BaseViewHolder>(getDiffCallback()) {

    /**
     * Saved view states are keyed by item id, so they outlive a recycled holder and come back when
     * the same item is rebound.
     */
    private val parcelableStates: MutableMap<Long, Parcelable> = linkedMapOf()

    private val stateSaver: (RecyclerView.ViewHolder, Parcelable?) -> Unit = { viewHolder, state ->
        val itemId = viewHolder.itemId
        if (state != null) {
            parcelableStates[itemId] = state
        } else {
            // A null state drops the stored entry for that id.
            parcelableStates.remove(itemId)
        }
    }

    init {
        setHasStableIds(true)
    }

    fun findInFeedAd(position: Int): TemplateListItem.TemplateListAdModel? {
        // This is a linear scan that matches on adPosition, not on the adapter index.
        repeat(itemCount) {
            val item = getItem(it)
            if (item is TemplateListItem.TemplateListAdModel && item.adPosition == position) {
                return item
            }
        }

        return null
    }

    fun getItemAt(position: Int): TemplateListItem? {
        return if (position < 0 || position >= itemCount) {
            null
        } else {
            getItem(position)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is AdViewHolder) {
            // The row is hidden before binding, so it stays hidden when the item is not an ad
            // model.
            holder.setVisible(false)

            val adModel = getItem(position) as? TemplateListItem.TemplateListAdModel ?: return

            holder.bindAd(adModel)
        } else if (holder is BindingHolder) {
            val templateListModel = getItem(position) as? TemplateListItem.TemplateListModel ?: return

            holder.bind(
                templateListModel,
                requestManager,
                viewModel,
                lifecycleOwner,
                parcelableStates[getItemId(position)]
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The view type is the TemplateListItemType ordinal. Every type except InFeedAd gets a
        // BindingHolder.
        return if (viewType == TemplateListItemType.InFeedAd.ordinal) {
            AdViewHolder.create(parent)
        } else {
            BindingHolder(
                TemplateListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                stateSaver
            )
        }
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position) ?: return RecyclerView.NO_ID
        when (item.type) {
            TemplateListItemType.Tag -> {
                return (if (item is TemplateListItem.TemplateListModel) {
                    item.tagModel?.id
                } else {
                    null
                }) ?: RecyclerView.NO_ID
            }
            // Ad rows always report NO_ID, so any states they save share one map key.
            TemplateListItemType.InFeedAd -> {
                // do nothing
            }
        }
        return RecyclerView.NO_ID
    }

    override fun getItemViewType(position: Int): Int = getItem(position).type.ordinal
}
