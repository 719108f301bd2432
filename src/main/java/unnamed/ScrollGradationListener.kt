/*
 * Shows or hides the chooser's left and right edge fades as the pack menu scrolls, using a running
 * offset shared with the fragment through a FloatRef.
 */
package unnamed

import android.widget.ImageView
import com.quavetia.stuckyi.extension.setInvisible
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.show
import kotlin.jvm.internal.Ref

class ScrollGradationListener(
    private val offset: Ref.FloatRef,
    private val fragment: DecoChooserFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Sums every dx since attachment, so the left fade shows only while the menu sits past its
        // start. The right fade follows whether more content lies toward the end.
        offset.element += dx
        if (offset.element > 0f) {
            fragment.findViewByIdCached<ImageView>(ViewIds.leftGradationView)?.show()
        } else {
            fragment.findViewByIdCached<ImageView>(ViewIds.leftGradationView)?.setInvisible()
        }

        if (recyclerView.canScrollHorizontally(0)) {
            fragment.findViewByIdCached<ImageView>(ViewIds.rightGradationView)?.show()
        } else {
            fragment.findViewByIdCached<ImageView>(ViewIds.rightGradationView)?.setInvisible()
        }
    }
}
