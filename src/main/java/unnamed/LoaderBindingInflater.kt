/*
 * Function object that inflates FragmentVideoLoaderBinding, passing the inflater, parent and
 * attach flag straight through.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup

internal object LoaderBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentVideoLoaderBinding {
override fun invoke(
inflater: LayoutInflater,
parent: ViewGroup?,
attachToParent: Boolean
): FragmentVideoLoaderBinding =
FragmentVideoLoaderBinding.inflate(inflater, parent, attachToParent)
}
