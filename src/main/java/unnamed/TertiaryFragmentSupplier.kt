/*
 * Fragment supplier that builds the media speed fragment through newInstance.
 */
package unnamed

import androidx.fragment.app.Fragment

internal object TertiaryFragmentSupplier : () -> Fragment {

    override operator fun invoke(): Fragment {
        return MediaSpeedFragment.newInstance()
    }
}
