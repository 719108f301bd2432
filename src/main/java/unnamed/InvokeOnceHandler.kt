package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

// Passes the cause on to the handler only for the first invocation.
private class InvokeOnceHandler(private val handler: (Throwable?) -> Unit) : AbstractTask() {
    @Volatile
    private var _invoked = 0

    override fun invoke(cause: Throwable?) {
        // compareAndSet moves 0 to 1 just once, so repeated or concurrent calls run the handler at
        // most once.
        if (invokedUpdater.compareAndSet(this, 0, 1)) handler.invoke(cause)
    }

    companion object {
        /**
         * The updater finds the field by name, so _invoked must keep this name and stay a volatile
         * Int.
         */
        private val invokedUpdater =
            (AtomicIntegerFieldUpdater.newUpdater(
                InvokeOnceHandler::class.java,
                "_invoked"
            ))
    }
}
