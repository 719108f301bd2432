/*
 * Base node that is also callable on a nullable cause.
 */
package unnamed

abstract class CompletionHandler : BaseNode(), (Throwable?) -> Unit {
    abstract fun handle(cause: Throwable?)
}
