/*
 * A job that attaches to a parent and, once at construction, walks up the parent chain to record
 * whether any ancestor reports isChainFlagged. It then reports that cached value as its own flag.
 */
package unnamed

import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Job

open class ParentChainChecker(parent: Job) : JobUtils(true), Disposable {
    init { attachParent(parent) }
    /**
     * This must stay below the init block because initializers run in order, so the chain walk
     * starts from the parent that attachParent has just set.
     */
    private val ancestorFlag = hasAnyAncestor()

    private fun hasAnyAncestor(): Boolean {
        val rawParent = parentHandle()
        var ancestor = if (rawParent is ConsumerBase) rawParent.ownerJob() else null

        if (ancestor == null) return false

        while (ancestor != null) {
            if (ancestor.isChainFlagged()) return true
            val nextRaw = ancestor.parentHandle()
            ancestor = if (nextRaw is ConsumerBase) nextRaw.ownerJob() else null
        }
        return false
    }

    override fun isChainFlagged(): Boolean = ancestorFlag
    override fun isFinalizable(): Boolean = true
}
