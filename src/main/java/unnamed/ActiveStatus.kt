/*
 * Singleton Status value whose string form is the word Active.
 */
package unnamed

object ActiveStatus : Status {
    override fun toString() = "Active"
}
