/*
 * Handler that removes itself from its job when disposed; job must be assigned before dispose or
 * toString, since both read it.
 */
package unnamed

internal abstract class JobDisposableHandle : CompletionHandler(), CoiDisposable, CoiAsyncDisposable {
    lateinit var job: JobUtils
    public override val isFrameReady: Boolean get() = true
    public override val frame: ListHead2? get() = null

    override fun dispose() {
        job.removeHandler(this)
    }

    override fun toString(): String =
        "${getClassSimpleName(this)}@${identityHashHex(this)}[job@${identityHashHex(job)}]"
}
