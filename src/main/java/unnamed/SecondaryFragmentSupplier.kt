/*
 * Supplies an audio amplification fragment built by its create factory.
 */
package unnamed

import androidx.fragment.app.Fragment

internal object SecondaryFragmentSupplier : () -> Fragment {

    override operator fun invoke(): Fragment {
        return AudioAmplificationFragment.create()
    }
}
