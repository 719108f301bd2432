/*
 * Binds one template-tag row: a title, a compact count label, a "see all" label and a horizontal
 * thumbnail list with its own ItemAdapter. When the inner list comes to rest, its layout manager
 * state goes to scrollUpdate. bind restores a previously saved state when one is passed, so each
 * row's horizontal position can survive recycling. Header clicks are routed to the view model to
 * open the full list for this row's tag.
 */
package unnamed

import android.os.Parcelable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.ThumbnailListListener
import com.quavetia.stuckyi.extension.dpToPxInt
import com.quavetia.stuckyi.extension.formatCompactCount
import com.fendezo.vitacn.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class BindingHolder(private val binding: TemplateListItemBinding, private val scrollUpdate: (RecyclerView.ViewHolder, Parcelable?) -> Unit) : BaseViewHolder(binding.root){

    private var clickJob: Job? = null

    init {
        with(binding.thumbnailList) {
            addItemDecoration(EdgeSpacingDecoration(5.dpToPxInt(context), 16.dpToPxInt(context)))
            addOnItemTouchListener(ThumbnailListListener())
            addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // State 0 is RecyclerView.SCROLL_STATE_IDLE, so state is reported once after
                    // each drag or fling settles, not on every scroll frame.
                    if (newState == 0) {
                        scrollUpdate.invoke(this@BindingHolder, recyclerView.layoutManager?.onSaveInstanceState())
                    }
                }
            })
        }
    }

    fun bind(templateListModel: TemplateListItem.TemplateListModel,
             requestManager: RequestManager,
             viewModel: TemplateListViewModel,
             lifecycleOwner: LifecycleOwner,
             parcelable: Parcelable?
    ) {
        // The adapter is created on first access when it is assigned below, so every bind gets a
        // new adapter tied to this row's tag id.
        val adapter by lazy {
            ItemAdapter(
                viewModel,
                requestManager,
                lifecycleOwner,
                templateListModel.tagModel.id
            )
        }

        with(binding) {
            templateTitleText.setText(templateListModel.tagModel.title)
            templateCountText.setText(templateListModel.tagModel.templateTotalCount.formatCompactCount() + " " + root.context.getString(R.string.template_btn))
            showAllText.setText(root.context.getString(R.string.store_main_see_all_btn))
            // A burst of clicks within 200 ms yields a single load. The collector lives until the
            // next bind or the end of lifecycleOwner's scope.
            clickJob?.cancel()
            clickJob = tagInfoLayout.clicks().debounce(200L).onEach {
                viewModel.openTemplateList(templateListModel.tagModel)
            }.launchIn(lifecycleOwner.lifecycleScope)

            thumbnailList.adapter = adapter
            adapter.submitList(templateListModel.thumbnailModelList)
            // With a null state the layout manager keeps whatever scroll position it had, which
            // may come from the row this holder showed before.
            parcelable?.let {
                thumbnailList.layoutManager?.onRestoreInstanceState(it)
            }
        }
    }
}
