/*
 * Refreshes the fragment whenever called, without looking at the trim.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim

internal class TrimChangeRefresher(private val fragment: FavoriteProjectFragment) {
    fun refreshTrims(trim: Trim<*>) {
        fragment.refresh()
    }
}
