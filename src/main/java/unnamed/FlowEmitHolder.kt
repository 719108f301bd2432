package unnamed

import kotlin.coroutines.Continuation

object FlowEmitHolder {

    /**
     * Created once when the object initializes; every getEmitFunction call returns this same
     * reference.
     */
    private val emitFunction: Function3<ry5<Any>, Any?, Continuation<Unit>, Any?> =
        ry5<Any>::b as Function3<ry5<Any>, Any?, Continuation<Unit>, Any?>

    @JvmStatic
    fun getEmitFunction(): Function3<ry5<Any>, Any?, Continuation<Unit>, Any?> =
        emitFunction
}
