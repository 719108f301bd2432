/*
 * Stores a trim as the capture trim on the decoration layout reached through the fragment's
 * binding.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim

internal class CaptureTrimSetter(private val fragment: FavoriteProjectFragment) {
    fun setCaptureTrim(trim: Trim<*>) {
        FavoriteProjectFragment.getBinding(fragment).layoutDeco.mCaptureTrim = trim
    }
}
