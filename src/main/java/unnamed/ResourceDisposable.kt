/*
 * Single-method contract for objects whose held resources are released by dispose.
 */
package unnamed

interface ResourceDisposable {
    fun dispose()
}
