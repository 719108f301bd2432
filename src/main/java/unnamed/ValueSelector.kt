/*
 * Returns 0 when first is 0, otherwise the fragment's default duration.
 */
package unnamed

internal object ValueSelector {
    fun pickValue(first: Int, second: Int): Int? {
        return if (first == 0) 0 else FavoriteProjectFragment.getDefaultDuration()
    }
}
