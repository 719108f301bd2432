/*
 * Named unit of work that belongs to at most one TaskQueue, with subclasses supplying execute.
 */
package unnamed

abstract class QueuedTask(
  val name: String,
  val daemon: Boolean = true
) {
  var executeTime = -1L

  var queue: TaskQueue? = null
    get() = field
    set(queue) {
      if (field === queue) return
      // Once a queue is set, assigning a different queue or null throws IllegalStateException.
      check(field == null) { "task is in multiple queues" }
      field = queue
    }

  abstract fun execute(): Long

  override fun toString() = name
}
