/*
 * Binds one voice-changer content row. Title opacity and outline follow selection, the download
 * and loading icons follow the downloaded and loading flags, and the row container shows only
 * while either icon is visible. Each bind replaces the click subscription, which throttles clicks
 * and asks the view model to apply the voice change for that item's id, running in the owner's
 * lifecycle scope.
 */
package unnamed

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ProcessViewHolder(
    private val binding: ProcessItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    private val rotateAnimation: Animation = AnimationUtils.loadAnimation(
        itemView.context,
        R.anim.rotate_loading
    )

    private var clickJob: Job? = null

    fun bind(
        contentsData: VoiceChangerContentsModel,
        viewModel: ContentsViewModel,
        lifecycleOwner: LifecycleOwner
    ) {
        with(binding) {
            tvTitle.text = contentsData.title
            if (contentsData.isSelected) {
                tvTitle.alpha = 1f
                ivSelectOutline.show()
            } else {
                tvTitle.alpha = 0.4f
                ivSelectOutline.setInvisible()
            }
            // Loading hides the download icon even for an item that is not downloaded.
            ivDownload.visibility =
                if (contentsData.isDownloaded || contentsData.isLoading) View.GONE
                else View.VISIBLE
            if (contentsData.isLoading) {
                ivLoading.show()
                ivLoading.startAnimation(rotateAnimation)
            } else {
                ivLoading.setGone()
                ivLoading.clearAnimation()
            }
            // This reads the visibility set just above, so it must stay after both icon updates;
            // for example, downloaded and not loading hides both icons, so the container is gone.
            rclProcess.visibility =
                if (ivDownload.isVisible || ivLoading.isVisible) View.VISIBLE
                else View.GONE

            // Cancelling the previous job stops a recycled holder from applying an earlier item's
            // id.
            clickJob?.cancel()
            clickJob = itemView.clicks()
                .throttleFirst(200)
                .onEach {
                    // Captures contentsData from this bind, so the id is the one bound most
                    // recently.
                    viewModel.applyVoiceChange(
                        id = contentsData.id
                    )
                }
                .launchIn(lifecycleOwner.lifecycleScope)
        }
    }
}
