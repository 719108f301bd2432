/*
 * Returns 0 for every pair of arguments.
 */
package unnamed

internal object ZeroValueSelector {
    fun zero(first: Int, second: Int): Int? {
        return 0
    }
}
