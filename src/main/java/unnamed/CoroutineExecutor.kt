/*
 * Runs each Runnable through dispatcher.w with an empty context; dispatcher must be set before
 * execute or toString.
 */
package unnamed

import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext

internal class CoroutineExecutor : Executor {
    @JvmField var dispatcher: nu5? = null

    override fun execute(block: Runnable) {
        dispatcher!!.w(EmptyCoroutineContext, block)
    }

    override fun toString(): String = dispatcher!!.toString()
}
