/*
 * An (Int) -> Unit function that ignores its argument and does nothing.
 */
package unnamed

object NoOpIntLambda : (Int) -> Unit {
    fun consume(i: Int) {}
    override fun invoke(p1: Int) = consume(p1)
}
