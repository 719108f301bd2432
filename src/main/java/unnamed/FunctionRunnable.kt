package unnamed

/**
 * Wraps a Kotlin lambda as a pi5. Each run invokes it once on the calling thread, and exceptions
 * propagate unchanged.
 */
private class FunctionRunnable(private val function: () -> Unit) : pi5 {

    override fun run() {
        function()
    }

}
