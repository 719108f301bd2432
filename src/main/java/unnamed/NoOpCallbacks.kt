/*
 * getNoOp() always returns the same empty implementation, created once in the companion.
 */
package unnamed

/**
 * 空操作回调
 */
interface NoOpCallbacks {
    companion object {
        private val NO_OP = object : NoOpCallbacks {}
        fun getNoOp(): NoOpCallbacks = NO_OP
    }
}
