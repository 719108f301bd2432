/*
 * A Runnable that, when run, calls o(Unit) on job with continuation as the receiver.
 */
package unnamed

private class ResumeRunnable(
    private val job: nu5,
    private val continuation: ut5<Unit>
) : Runnable {
    override fun run() {
        with(continuation) { job.o(Unit) }
    }
}
