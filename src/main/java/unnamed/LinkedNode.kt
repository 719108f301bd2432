/*
 * Abstract node with an optional atomic operation, ordered by operation priority, where a missing
 * operation on either side yields false.
 */
package unnamed

internal abstract class LinkedNode {
    abstract fun tryPrepare(affected: Any?): Any?

    abstract val op: AtomicOp<*>?

    fun isSmallerThan(other: LinkedNode): Boolean {
        val op = op ?: return false
        val otherOp = other.op ?: return false
        return op.priority < otherOp.priority
    }

    override fun toString() = "$classSimpleName@$hexAddress"
}
