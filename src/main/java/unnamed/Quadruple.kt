package unnamed

import java.io.Serializable

/**
 * Four values carried as one, like Kotlin's Triple; destructures in order.
 */
data class Quadruple<out A, out B, out C, out D>(
        val first: A,
        val second: B,
        val third: C,
        val fourth: D
) : Serializable {
    override fun toString(): String {
        return "($first, $second, $third, $fourth)"
    }
}
