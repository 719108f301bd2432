/*
 * Abstract Throwable callback; subclasses must implement both invoke and handle.
 */
package unnamed

abstract class CancelHandlerBase : Function1<Throwable, Unit> {
    abstract fun handle(error: Throwable)
}
