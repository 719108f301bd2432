/*
 * Supplies a voice change fragment opened with the FROM_MEDIA source.
 */
package unnamed

import androidx.fragment.app.Fragment

internal object MediaFragmentSupplier : () -> Fragment {

    override operator fun invoke(): Fragment {
        return VoiceChangeFragment.newInstance("FROM_MEDIA")
    }
}
