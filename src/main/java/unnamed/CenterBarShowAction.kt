/*
 * Works as a no-argument function: each time it is invoked, it posts a task to the UI thread that
 * looks up the fragment's cached center bar view and makes it visible.
 */
package unnamed

import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.common.view.RatioMoveBarView
import com.quavetia.stuckyi.extension.show

class CenterBarShowAction(
    private val templateTrimFragment: TemplateTrimFragment
) : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {
        MainThreadUtils.runOnUiThread { showCenterBar(templateTrimFragment) }
    }

    companion object {
        @JvmStatic
        private fun showCenterBar(
            templateTrimFragment: TemplateTrimFragment
        ) {
            (templateTrimFragment.findCachedViewById(ViewIds.centerBar) as RatioMoveBarView?)?.apply {
                show()
            }
        }
    }
}
