/*
 * Binds one template thumbnail. It loads the image with Glide, shows or hides the new badge, and
 * turns taps into a view model request to open the template. Tap handling is a coroutine Job
 * collected in the lifecycle owner's scope. Each bind cancels the previous Job, so a recycled
 * holder reports only its current item.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavetia.stuckyi.common.component.util.dp
import com.quavetia.plugin.media.model.FileUri
import com.fendezo.vitacn.R
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * TemplateThumbnailModel를 보여주는 RecyclerView.ViewHolder
 * */
class TemplateThumbnailViewHolder(
    private val binding: ItemTemplateThumbnailBinding,
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Null until the first bind, then holds the tap collection for the most recently bound item.
     */
    private var clickJob: Job? = null

    fun bind(
        thumbnailModel: TemplateThumbnailModel,
        thumbnailModelList: List<TemplateThumbnailModel>,
        position: Long,
        requestManager: RequestManager,
        viewModel: TemplateListViewModel,
        lifecycleOwner: LifecycleOwner,
    ) {
        with(binding) {
            // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped
            // image. The signature built from the same URL becomes part of Glide's cache key.
            requestManager
                .load(
                    FileUri.getOrCreate(thumbnailModel.thumbnailUrl).uri,
                )
                .placeholder(R.drawable.radius_2dp_template_thumbnail_default_bg)
                .transform(
                    CenterCrop(),
                    RoundedCorners(2f.dp.toInt()),
                )
                .signature(
                    FileSignature(thumbnailModel.thumbnailUrl),
                )
                .into(ivTemplateThumbnail)

            // Collection runs in the lifecycle owner's scope and stops at the next bind or when that
            // scope ends.
            clickJob?.cancel()
            // The lambda captures this bind's model, list and position, which is why the old Job
            // must be cancelled before a rebind.
            clickJob = ivTemplateThumbnail
                .clicks()
                .throttle(200)
                .onEach {
                    // Sends the tapped id, the ids of the whole list in their order, and position
                    // as tagId.
                    viewModel.openTemplateView(
                        id = thumbnailModel.id,
                        templateIdList = thumbnailModelList.map { it.id },
                        tagId = position,
                    )
                }
                .launchIn(
                    lifecycleOwner.lifecycleScope,
                )

            // GONE rather than INVISIBLE, so a hidden badge takes no layout space.
            ivNewBadge.visibility = if (thumbnailModel.shouldShowNewBadge) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}
