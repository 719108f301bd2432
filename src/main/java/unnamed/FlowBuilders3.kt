/*
 * Both builders hand the suspending block unchanged to a BuiltFlow or BlockFlow constructor.
 */
package unnamed

public fun <T> channelFlow(@BuilderInference block: suspend SharedChannel<T>.() -> Unit): Flow2<T> {
    return BuiltFlow(block)
}

public fun <T> callbackFlow(@BuilderInference block: suspend ValueConsumer<T>.() -> Unit): Flow2<T> {
    return BlockFlow(block)
}
