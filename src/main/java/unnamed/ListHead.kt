/*
 * Sentinel list head: it is never valid, refuses removal, and isHead tests whether next points
 * back to itself.
 */
package unnamed

open class ListHead : CancellableCont() {
    override fun isValid(): Boolean = false
    override fun remove(): Boolean = throwHeadRemoval()

    val isHead: Boolean get() = next === this

    fun throwHeadRemoval(): Nothing = error("head cannot be removed")
}
