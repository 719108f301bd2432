/*
 * A task queue whose current thread is fixed to the one given.
 */
package unnamed

class ThreadScheduler(private val thread: Thread) : TaskQueue2() {

    override fun currentThread(): Thread = thread

}
