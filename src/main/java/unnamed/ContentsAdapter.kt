package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

/**
 * The voice list of the voice-change screen (VoiceChangeFragment). Every row shares the view model
 * and lifecycle owner, handed to each holder on bind, as FeedAdapter does for the category tabs.
 */
class ContentsAdapter(
    private val viewModel: ContentsViewModel,
    private val lifecycleOwner: LifecycleOwner
) : ListAdapter<VoiceChangerContentsModel, ProcessViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProcessViewHolder {
        val layoutBinding = ProcessItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ProcessViewHolder(layoutBinding)
    }

    override fun onBindViewHolder(holder: ProcessViewHolder, position: Int) {
        holder.bind(getItem(position), viewModel, lifecycleOwner)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<VoiceChangerContentsModel>() {
            override fun areItemsTheSame(oldItem: VoiceChangerContentsModel, newItem: VoiceChangerContentsModel): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: VoiceChangerContentsModel, newItem: VoiceChangerContentsModel): Boolean =
                oldItem == newItem
        }
    }
}
