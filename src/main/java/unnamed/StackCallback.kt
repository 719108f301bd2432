package unnamed

/**
 * The decoration screen's link to a stack restore in progress: [callback] is the restore's
 * continuation, waiting for the screen to have applied the restored decorations. [onResult]
 * reports a step's result to it, [dispatch] reports the final result and ends the wait;
 * [isEmpty] tells that no restore waits (the change is the user's own).
 */
class StackCallback {

    var callback: ((Boolean) -> Unit)? = null

    fun isEmpty(): Boolean = callback == null

    fun onResult(result: Boolean) {
        callback?.invoke(result)
    }

    fun dispatch(result: Boolean) {
        val pending = callback
        callback = null
        pending?.invoke(result)
    }
}
