/*
 * Pairs an element with a cancellable continuation waiting for it to be taken. createNode tries to
 * resume the continuation with Unit and returns null when that fails; otherwise it completes the
 * optional state key and returns ResumeTokens.OK, and start then completes that resume. subscribe
 * instead resumes the waiter with the exception from the closing Resumption.
 */
package unnamed

import kotlin.jvm.JvmField

internal open class SendElement<out E>(
    private val element: E,
    @JvmField val continuation: CancellableCont<Unit>
) : CoroutineTask() {
    override fun start() {
        continuation.completeResume(ResumeTokens.OK)
    }

    override fun getElement(): E = element

    override fun subscribe(closed: Resumption<*>) {
        continuation.resumeWith(Result.failure(closed.exception()))
    }

    override fun createNode(stateKey: LinkedListNode.StateKey?): BracketedSymbol? {
        val token = continuation.tryResume(Unit, stateKey?.token)
        if (token === null) return null
        if (CoroutineDebug.isAssertionsEnabled && token !== ResumeTokens.OK) {
            throw AssertionError()
        }
        stateKey?.complete()
        return ResumeTokens.OK
    }

    override fun toString(): String = "${getClassSimpleName(this)}@${identityHashHex(this)}(${getElement()})"
}
