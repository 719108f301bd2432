/*
 * Lets a throwable expose itself through self, typed as its own concrete subtype.
 */
package unnamed

interface SelfBoundThrowable<T> where T : Throwable,
                                      T : SelfBoundThrowable<T> {
    val self: T
}
