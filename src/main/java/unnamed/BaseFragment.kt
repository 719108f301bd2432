package unnamed

import dagger.android.support.DaggerFragment

/**
 * Base of the plain (non-timeline) editor and store screens: an injected support fragment. The
 * timeline sub-menu screens extend SubMenuFragment instead.
 */
abstract class BaseFragment : DaggerFragment()
