package unnamed

import io.reactivex.functions.Action

/**
 * Wraps a Kotlin lambda as an Action. Each run invokes it once on the calling thread, and exceptions
 * propagate unchanged.
 */
private class FunctionRunnable(private val function: () -> Unit) : Action {

    override fun run() {
        function()
    }

}
