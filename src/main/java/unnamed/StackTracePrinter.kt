/*
 * Error callback that prints the throwable's stack trace and does nothing else.
 */
package unnamed

internal object StackTracePrinter : Function1<Throwable, Unit> {

    override operator fun invoke(p1: Throwable) {
        p1.printStackTrace()
    }
}
