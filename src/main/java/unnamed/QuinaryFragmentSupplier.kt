/*
 * Fragment supplier that builds QuinaryMenuFragment through its newInstance factory.
 */
package unnamed

import androidx.fragment.app.Fragment

internal object QuinaryFragmentSupplier : () -> Fragment {

    override operator fun invoke(): Fragment {
        return QuinaryMenuFragment.newInstance()
    }
}
