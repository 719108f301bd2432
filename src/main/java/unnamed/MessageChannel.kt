/*
 * Channel contract for polling, offering, and sending elements with a cancellation state key.
 */
package unnamed

interface MessageChannel<E> {
    fun poll(): Any?
    fun offer(e: E)
    fun send(e: E, stateKey: CancellableCont.StateKey): BracketedSymbol
}
