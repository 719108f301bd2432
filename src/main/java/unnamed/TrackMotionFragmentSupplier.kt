/*
 * Supplies the track motion menu fragment, opened with the Base track parameter, through
 * TrackMotionMenuFragment.newInstance.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.editor.motion.TrackMotionFragment
import com.quavetia.stuckyi.presentation.editor.motion.TrackMotionMenuFragment

internal object TrackMotionFragmentSupplier : () -> Fragment {

    override operator fun invoke(): Fragment {
        return TrackMotionMenuFragment.newInstance(TrackMotionFragment.TrackParam.Base)
    }
}
