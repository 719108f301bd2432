/*
 * A task whose handle disposes the wrapped resource, whatever the cause.
 */
package unnamed

private class DisposeOnCancel(private val disposable: ResourceDisposable) : AbstractMediaTask() {
    override fun handle(cause: Throwable?) = disposable.dispose()
    override fun toString(): String = "DisposeOnCancel[$disposable]"
}
