/*
 * Holds one shared reference to FlowCollector.emit, cast to a plain three-argument function whose
 * last argument is the continuation a suspend call takes.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

object FlowEmitHolder {

    private val emitFunction: Function3<FlowCollector<Any>, Any?, Continuation<Unit>, Any?> =
        FlowCollector<Any>::emit as Function3<FlowCollector<Any>, Any?, Continuation<Unit>, Any?>

    @JvmStatic
    fun getEmitFunction(): Function3<FlowCollector<Any>, Any?, Continuation<Unit>, Any?> =
        emitFunction
}
