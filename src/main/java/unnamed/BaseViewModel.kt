package unnamed

import androidx.lifecycle.h0

/**
 * Declares no members; subclasses inherit from h0 through it unchanged.
 */
internal abstract class BaseViewModel : h0()
