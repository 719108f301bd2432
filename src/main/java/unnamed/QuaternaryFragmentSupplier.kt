/*
 * Fragment supplier that builds the rotate fragment through its newInstance factory.
 */
package unnamed

import androidx.fragment.app.Fragment

internal object QuaternaryFragmentSupplier : () -> Fragment {

    override operator fun invoke(): Fragment {
        return RotateFragment.newInstance()
    }
}
