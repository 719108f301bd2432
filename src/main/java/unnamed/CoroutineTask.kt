/*
 * Subclasses supply start, element, subscribe and createNode; onStop is an optional no-op hook.
 */
package unnamed

abstract class CoroutineTask : CancellableCont() {
    abstract fun start()
    abstract fun element(): Any?
    open fun onStop() {}

    abstract fun subscribe(resumption: Resumption<*>)

    abstract fun createNode(state: StateKey): BracketedSymbol
}
