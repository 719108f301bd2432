/*
 * Binds one category tab in a RecyclerView: it sets the title, colors the underline by the source
 * page, dims unselected titles and hides their underline, and sends throttled item clicks to the
 * view model as a selection by id. Each bind replaces the previous click collector, so only the
 * current category's id is ever sent.
 */
package unnamed

import android.graphics.Color
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CategoryViewHolder(private val binding: CategoryItemBinding) : RecyclerView.ViewHolder(binding.root) {
    private var clickJob: Job? = null

    fun bind(
        categoryData: VoiceChangerCategoryModel,
        viewModel: ContentsViewModel,
        lifecycleOwner: LifecycleOwner,
        fromPage: String,
    ) {
        binding.title.text = categoryData.title
        // Any fromPage other than the two matched strings gets the third color.
        binding.rclUnderLine.setClippedBackgroundColor(
            if (fromPage == "FROM_MEDIA") {
                Color.parseColor("#4f00ff")
            } else if (fromPage == "FROM_AUDIO") {
                Color.parseColor("#ff1754")
            } else {
                Color.parseColor("#00bab6")
            },
        )
        // 상태에 따라 title 스타일 변경
        if (categoryData.isSelected) {
            binding.title.alpha = 1.0f
            binding.rclUnderLine.show()
        } else {
            binding.title.alpha = 0.4f
            binding.rclUnderLine.setInvisible()
        }

        // Cancel first, because a recycled holder is rebound with new data and a leftover
        // collector would keep sending the old id.
        clickJob?.cancel()
        clickJob = itemView.clicks()
            .throttle(200)
            .onEach {
                // 클릭 시 ViewModel을 통해 상태 업데이트
                viewModel.selectContents(categoryData.id)
            }.launchIn(lifecycleOwner.lifecycleScope)
    }
}
