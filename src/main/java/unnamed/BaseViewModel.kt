/*
 * Empty abstract subclass of AndroidX ViewModel with no state or behavior.
 */
package unnamed

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel()
