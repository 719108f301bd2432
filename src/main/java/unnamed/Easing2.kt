/*
 * Quintic ease-in: x to the fifth power, so 0.5 gives 0.03125.
 */
package unnamed

object Easing2 {
    fun easeInQuint(x: Float) = x * x * x * x * x
}
