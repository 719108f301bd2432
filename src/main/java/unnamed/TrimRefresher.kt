/*
 * Refreshes the fragment for every trim passed in as a function; the trim itself is not read.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim

internal class TrimRefresher(private val fragment: FavoriteProjectFragment) : (Trim<*>) -> Unit {
    override fun invoke(trim: Trim<*>) = refreshTrims(trim)

    fun refreshTrims(it: Trim<*>) {
        fragment.refresh()
    }
}
