/*
 * Parent-chain job that answers false to every child cancellation.
 */
package unnamed

private class SupervisingJob(parent: Job) : ParentChainChecker(parent) {
    override fun onChildCancelled(cause: Throwable): Boolean = false
}
