/*
 * Works out the template list's bottom padding. The incoming resolved value passes through
 * unchanged unless the banner is Banner.EMPTY. In that case a visible debug search view, or else a
 * 20 dp default, decides the padding.
 */
package unnamed

import android.view.View
import com.quavetia.stuckyi.data.local.model.Banner
import com.quavetia.stuckyi.extension.dpToPxInt
import com.fendezo.vitacn.R

class BannerPaddingLambda(
    val fragment: ProductTemplateFragment
) {
    suspend operator fun invoke(bannerViewModel: Pair<Banner, String>, resolvedValue: Int?): Int? {
        var result: Int? = resolvedValue
        val banner = bannerViewModel.first

        // Without a real banner the bottom padding depends on the debug search view
        if (banner == Banner.EMPTY) {
            val debugSearchView = fragment.findDebugSearchView()
            // A null or hidden debug search view falls back to the default, and requireContext
            // throws if the fragment is detached.
            if (debugSearchView != null && debugSearchView.visibility == View.VISIBLE) {
                val searchViewHeight = fragment.resources.getDimension(R.dimen.contents_debug_search_height).toInt()
                result = searchViewHeight
            } else {
                val defaultPadding = 20.dpToPxInt(fragment.requireContext())
                result = defaultPadding
            }
        }

        return result
    }
}
