/*
 * An Int predicate singleton whose invoke returns false for every input.
 */
package unnamed

internal object AlwaysFalsePredicate : (Int) -> Boolean {
    override fun invoke(value: Int): Boolean {
        return false
    }
}
