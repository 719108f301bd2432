/*
 * Adapts a Kotlin function to an RxJava Consumer and discards the function's result.
 */
package unnamed

import io.reactivex.functions.Consumer

private class FunctionConsumer(
    private val function: (Any?) -> Any
) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }

}
